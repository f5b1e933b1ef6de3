package android;

import android.app.Activity;
import android.widget.Toast;

import com.tapjoy.TJPlacement;

/**
 * The page's ads: the interstitial (through {@link #interstitialHelper}), the rewarded ad that
 * pays for a purchase, and the Tapjoy placement.
 */
public abstract class AdManager {
    /**
     * Each subclass constructor sets this, and showToast uses it, so it must be set before any
     * toast is shown.
     */
    public Activity activity;
    /** The Tapjoy placement, once it has content. */
    public TJPlacement tapjoyPlacement;
    public InterstitialHelper interstitialHelper;

    /** Requests the rewarded ad. */
    public abstract void requestRewarded();

    /** Connects Tapjoy, or requests its placement again once connected. */
    public abstract void connectTapjoy();

    /** The rewarded ad is ready. */
    public abstract boolean isPurchaseAvailable();

    /** Tells the user an ad is not ready. */
    public void showToast(String message) {
        // Toast needs a thread with a Looper, so call this from the UI thread.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
