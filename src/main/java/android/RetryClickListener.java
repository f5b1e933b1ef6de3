/*
 * Hides the retry view, shows the loading view and reloads the home URL. HomeWebViewClient then
 * hides the loading view when the page finishes, or shows the retry view again on an error.
 */
package android;

import android.view.View;

import com.web.base.ui.WebActivity;

/**
 * Retry: reloads the home page.
 */
public class RetryClickListener implements View.OnClickListener {
    private final WebActivity activity;

    public RetryClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.retryView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.webView.loadUrl(activity.homeUrl);
    }
}
