package android;

import android.util.Log;

/**
 * Purchase analytics: records the products bought.
 */
public final class PurchaseAnalytics {
    private static final String TAG = "Purchase";

    private PurchaseAnalytics() {
    }

    /** Bought through Play billing. */
    public static void billingPurchase(String productId) {
        // Only logged at info level; nothing is sent anywhere from here.
        Log.i(TAG, "billing purchase: " + productId);
    }

    /** Bought through the web-pay page. */
    public static void webPurchase(String productId) {
        Log.i(TAG, "web purchase: " + productId);
    }
}
