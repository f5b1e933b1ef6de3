/*
 * Creates a dialog fragment that loads one URL in a WebView with JavaScript enabled. create()
 * stores the URL and two prefix lists in the fragment's arguments, and onCreateView reads them
 * back from there. Each link the page follows is checked first against the policy prefixes and
 * then against the whitelist.
 */
package android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A dialog that shows a web page. Links to a policy URL open outside; the dialog follows only
 * links inside its whitelist (all links when there is none).
 */
public final class CommonWebDialogFactory {
    private static final String ARG_URL = "url";
    private static final String ARG_WHITELIST = "whitelist";
    private static final String ARG_POLICY = "policy";

    private CommonWebDialogFactory() {
    }

    public static DialogFragment create(String url, ArrayList<String> whitelist, ArrayList<String> policy) {
        // A null or empty URL gives no dialog, so callers must handle a null return.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putStringArrayList(ARG_WHITELIST, whitelist);
        args.putStringArrayList(ARG_POLICY, policy);
        WebDialog dialog = new WebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Plain prefix test: prefix "ab" matches "abc" but not "xab". A null list matches nothing.
     */
    static boolean matches(ArrayList<String> prefixes, String url) {
        if (prefixes != null) {
            for (String prefix : prefixes) {
                if (url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class WebDialog extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Bundle args = getArguments();
            WebView webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Policy links are handed to an outside app through IntentUtils and never load
                    // in the dialog, even when they are also whitelisted.
                    if (matches(args.getStringArrayList(ARG_POLICY), url)) {
                        IntentUtils.openUrl(view.getContext(), url);
                        return true;
                    }
                    ArrayList<String> whitelist = args.getStringArrayList(ARG_WHITELIST);
                    // Returning true blocks the load. With a null or empty whitelist every link
                    // loads in the dialog. Otherwise only links that start with a whitelist prefix
                    // load, and the rest are dropped without opening anywhere.
                    return whitelist != null && !whitelist.isEmpty() && !matches(whitelist, url);
                }
            });
            webView.loadUrl(args.getString(ARG_URL));
            return webView;
        }
    }
}
