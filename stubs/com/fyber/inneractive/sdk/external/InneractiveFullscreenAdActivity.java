// Stand-in for the marketplace ad SDK's fullscreen ad screen (the SDK is not available): a web
// view of the markup with a close button.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

public class InneractiveFullscreenAdActivity extends Activity {
    private InneractiveFullscreenUnitController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = InneractiveFullscreenUnitController.showing;
        InneractiveFullscreenUnitController.showing = null;
        if (controller == null || controller.isDestroyed()) {
            controller = null;
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                controller.onClicked();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                controller.onContentEnded();
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        webView.loadDataWithBaseURL(null, controller.spot.markup, "text/html", "UTF-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.onClosed();
        }
    }
}
