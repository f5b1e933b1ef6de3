package android;

import android.app.Activity;
import android.util.Log;

import com.fyber.fairbid.ads.Interstitial;

/**
 * The interstitial of one placement.
 */
public class InterstitialHelper {
    /** The placement id. */
    public final String a;

    public InterstitialHelper(String placementId) {
        this.a = placementId;
    }

    public boolean isReady() {
        return Interstitial.isAvailable(a);
    }

    /** Requests the interstitial. */
    public void b() {
        Interstitial.request(a);
    }

    /** Shows the interstitial for the user the string names. */
    public void a(Activity activity, String userString) {
        Log.d("InterstitialHelper", "show " + a + " for " + userString);
        Interstitial.show(a, activity);
    }
}
