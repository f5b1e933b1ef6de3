/*
 * Trampoline activity that starts another activity for a result on behalf of a static
 * ActivityDelegate, forwards lifecycle and result calls to it and hands the result back to its own
 * caller.
 */
package com.fyber.fairbid.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.fairbid.internal.ActivityDelegate;

public class FairBidProxyActivity extends Activity {
    /**
     * Must be set before this activity is created; it is cleared once a result arrives.
     */
    public static ActivityDelegate delegate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
        delegate = null;
        setResult(resultCode, data);
        // Closes the proxy right after passing the result on to whoever started it.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        delegate.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);

        Intent fairbidProxyIntent = getIntent();
        Intent proxiedIntent = fairbidProxyIntent.getExtras().getParcelable("parent_intent");
        int requestCode = fairbidProxyIntent.getExtras().getInt("parent_request_code");

        startActivityForResult(proxiedIntent, requestCode);
    }
}
