package android;

import android.util.Log;

/**
 * Purchase analytics: records the products bought.
 */
public final class zi {
    private static final String TAG = "Purchase";

    private zi() {
    }

    /** Bought through Play billing. */
    public static void a(String productId) {
        Log.i(TAG, "billing purchase: " + productId);
    }

    /** Bought through the web-pay page. */
    public static void b(String productId) {
        Log.i(TAG, "web purchase: " + productId);
    }
}
