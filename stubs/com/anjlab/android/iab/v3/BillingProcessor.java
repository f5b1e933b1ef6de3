// Stand-in for the Play billing library's BillingProcessor (iabv3), with the member names the app's
// code uses: a_3 = context, b = the bound billing service, i = its connection, d() = isInitialized,
// a(int, int, Intent) = handleActivityResult. There is no billing service here, so it is never
// initialised unless a test's own call sets b, and every purchase answers unpaid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class BillingProcessor {
    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Billing handler: a(productId) = purchased, a(int) = billing error. */
    public interface a {
        void a(String productId);

        void a(int errorCode);
    }

    public final Context a_3;
    public Object b;
    public ServiceConnection i;
    private final a handler;

    public BillingProcessor(Context context, a handler) {
        this.a_3 = context;
        this.handler = handler;
    }

    public boolean d() {
        return b != null;
    }

    /** purchase: false when billing is not initialised; otherwise the purchase ends unpaid. */
    public boolean a(Activity activity, String productId) {
        if (!d()) {
            return false;
        }
        handler.a(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return true;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
            return false;
        }
        handler.a(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return true;
    }
}
