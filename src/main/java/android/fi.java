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
public class fi extends AdManager implements TJConnectListener {
    /** The rewarded placement id. */
    public final String f;

    public fi(Activity activity, Activity host, String appKey, String interstitialId, String rewardedId) {
        this.a = activity;
        this.f = rewardedId;
        this.interstitialHelper = new InterstitialHelper(interstitialId);
        FairBid.start(appKey, host);
    }

    @Override
    public void a() {
        MediationManager.getInstance().requestAd(Constants.AdType.REWARDED, Integer.parseInt(f));
    }

    @Override
    public void b() {
        if (Tapjoy.isConnected()) {
            Tapjoy.getPlacement(Decoder.decode(""), new xi(this)).requestContent();
        } else {
            Tapjoy.connect(a.getApplicationContext(), Decoder.decode(""), new Hashtable<String, Object>(), this);
        }
    }

    @Override
    public boolean isPurchaseAvailable() {
        return MediationManager.getInstance().isAvailable(Constants.AdType.REWARDED, Integer.parseInt(f));
    }

    @Override
    public void onConnectSuccess() {
        Tapjoy.setActivity(a);
    }

    @Override
    public void onConnectFailure() {
        bj.a();
    }
}
