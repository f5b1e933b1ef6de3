package android;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * The app's Play billing: a purchase result goes to {@link b#b(int)} (above 0: bought), billing
 * that cannot start to {@link b#b()}.
 */
public class yi implements BillingProcessor.a {

    public interface b {
        void b(int code);

        void b();
    }

    public final BillingProcessor a_3;
    /** Billing is ready. */
    public boolean b;
    private final b listener;

    public yi(Activity activity, boolean reportUnavailable, b listener) {
        this.listener = listener;
        this.a_3 = new BillingProcessor(activity, this);
        this.b = a_3.d();
        // Unavailable billing is reported only when the caller asks for it.
        if (!b && reportUnavailable) {
            listener.b();
        }
    }

    public void a(Activity activity, String productId) {
        if (!a_3.a(activity, productId)) {
            listener.b();
        }
    }

    @Override
    public void a(String productId) {
        // Success always reports 1 and failure always reports 0. Neither the product id nor the
        // error code is passed on.
        listener.b(1);
    }

    @Override
    public void a(int errorCode) {
        listener.b(0);
    }
}
