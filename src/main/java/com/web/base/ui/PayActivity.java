package com.web.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.ci;
import android.content.DialogInterface;
import android.content.Intent;
import android.Decoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PayActivity extends Activity {
    public final static String EXTRA_DATA_KEY;
    public final static String EXTRA_DATA_TYPE;
    public WebView webView;
    public String payUrl, payData;
    public ProgressBar progressBar;
    public TextView messageView;

    static {
        Decoder.decode("");
        EXTRA_DATA_KEY = Decoder.decode("");
        EXTRA_DATA_TYPE = Decoder.decode("");
        Decoder.decode("");
    }

    public View createContentView() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        webView = new WebView(this);
        relativeLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar = new ProgressBar(this);
        progressBar.setId(com.R.id.progressBar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(this.progressBar, layoutParams);
        this.messageView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.BELOW, com.R.id.progressBar);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.messageView.setText(Decoder.decode(""));
        relativeLayout.addView(this.messageView, layoutParams2);
        return relativeLayout;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setTitle(Decoder.decode(""));
        setContentView(createContentView());
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        this.payUrl = intent.getStringExtra(EXTRA_DATA_KEY);
        this.payData = intent.getStringExtra(EXTRA_DATA_TYPE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        this.webView.setWebViewClient(new ci(this));
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.loadUrl(this.payUrl);
    }

    public final void showErrorDialog() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.stat_notify_error).setTitle(Decoder.decode("")).setMessage(Decoder.decode("")).setPositiveButton(Decoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                View progressView = PayActivity.this.findViewById(com.R.id.progressBar);
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
                PayActivity.this.webView.loadUrl(PayActivity.this.payUrl);
            }
        }).setNegativeButton(Decoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PayActivity.this.finish();
            }
        }).show();
    }
}
