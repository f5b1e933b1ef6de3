package com.web.base;

import android.content.Intent;

import com.web.base.ui.WebActivity;

/**
 * The launcher: shows the loading page and opens the web page.
 */
public class SplashActivity extends LoadingActivity {

    @Override
    public void initViews() {
        startActivity(new Intent(this, WebActivity.class));
        // Finished so that going back from the web page does not return to the splash.
        finish();
    }
}
