/*
 * Implements the ad manager on the mediation library. The constructor starts the library with the
 * app key (only the first start builds it) and keeps the interstitial and rewarded placement ids.
 * Rewarded requests and availability checks go through the mediation manager with the id parsed as
 * an int. connectTapjoy connects on its first call; a later call, once connected, requests the
 * placement, and the placement's listener stores it on this manager.
 */
package android;

import android.app.Activity;

import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * The ads through the mediation library, started with the app key.
 */
public class FairBidAdManager extends AdManager implements TJConnectListener {
    /** The rewarded placement id. */
    public final String rewardedPlacementId;

    public FairBidAdManager(Activity activity, Activity host, String appKey, String interstitialId, String rewardedId) {
        this.activity = activity;
        this.rewardedPlacementId = rewardedId;
        this.interstitialHelper = new InterstitialHelper(interstitialId);
        FairBid.start(appKey, host);
    }

    @Override
    public void requestRewarded() {
        // Integer.parseInt throws NumberFormatException if the rewarded id is not a decimal
        // integer.
        MediationManager.getInstance().requestAd(Constants.AdType.REWARDED, Integer.parseInt(rewardedPlacementId));
    }

    @Override
    public void connectTapjoy() {
        if (Tapjoy.isConnected()) {
            Tapjoy.getPlacement(Decoder.decode(""), new TapjoyPlacementListener(this)).requestContent();
        } else {
            Tapjoy.connect(activity.getApplicationContext(), Decoder.decode(""), new Hashtable<String, Object>(), this);
        }
    }

    @Override
    public boolean isPurchaseAvailable() {
        return MediationManager.getInstance().isAvailable(Constants.AdType.REWARDED, Integer.parseInt(rewardedPlacementId));
    }

    @Override
    public void onConnectSuccess() {
        Tapjoy.setActivity(activity);
    }

    @Override
    public void onConnectFailure() {
        DebugLog.log();
    }
}
