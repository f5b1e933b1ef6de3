package android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.web.base.ui.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pay page's client. The return URL (its prefix is one of the app's hidden strings) ends the
 * page with result 100 and the URL's query as a map of parameter lists.
 */
public class ci extends WebViewClient {
    private static final int RESULT_PAID = 100;
    private final PayActivity activity;

    public ci(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.messageView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.showErrorDialog();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any other URL loads normally in the page.
        if (!url.startsWith(Decoder.decode(""))) {
            return false;
        }
        Uri uri = Uri.parse(url);
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // Copied into an ArrayList so the map is Serializable for the extra. For example,
            // "?a=1&a=2" gives a=[1, 2].
            result.put(name, new ArrayList<>(uri.getQueryParameters(name)));
        }
        activity.setResult(RESULT_PAID, new Intent().putExtra(Decoder.decode(""), result));
        activity.finish();
        // Returning true stops the WebView from loading the return URL.
        return true;
    }
}
