package android;

import android.app.Activity;
import android.util.Log;

import com.fyber.fairbid.ads.Interstitial;

/**
 * The interstitial of one placement.
 */
public class InterstitialHelper {
    /** The placement id. */
    public final String placementId;

    public InterstitialHelper(String placementId) {
        // Must be integer text, since Interstitial parses it on every call.
        this.placementId = placementId;
    }

    public boolean isReady() {
        return Interstitial.isAvailable(placementId);
    }

    /** Requests the interstitial. */
    public void request() {
        Interstitial.request(placementId);
    }

    /** Shows the interstitial for the user the string names. */
    public void show(Activity activity, String userString) {
        // The user string is only logged; the ad itself is not given it.
        Log.d("InterstitialHelper", "show " + placementId + " for " + userString);
        Interstitial.show(placementId, activity);
    }
}
