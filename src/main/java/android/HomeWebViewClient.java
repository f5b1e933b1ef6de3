/*
 * Drives the home WebView's loading and retry views in WebActivity. A page start shows the loading
 * view, and a finish hides it and marks the activity initialized. A load error shows the retry
 * view, which RetryClickListener uses to reload.
 */
package android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.web.base.ui.WebActivity;

/**
 * The home page's client: loading view while a page loads, retry view on a load error, and
 * links of other schemes handed to the system.
 */
public class HomeWebViewClient extends WebViewClient {
    private final WebActivity activity;

    public HomeWebViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingView.setVisibility(View.GONE);
        activity.isInitialized = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.retryView.setVisibility(View.VISIBLE);
        activity.showNetworkError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // Returning false lets http and https links load in the WebView. Any other scheme, such as
        // mailto or market, is offered to the system and never loads here, even when no app
        // handles it.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
