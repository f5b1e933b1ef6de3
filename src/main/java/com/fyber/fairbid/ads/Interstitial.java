/*
 * A static front for interstitials: every call goes to the MediationManager singleton.
 * FairBid.start must run first; before that, getInstance returns null. Request, availability and
 * show parse the placement id as an int, and setInterstitialListener sets the listener on the
 * manager's interstitial handler.
 */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;

/**
 * Interstitial ads of the started library, by placement id.
 */
public final class Interstitial {

    private Interstitial() {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        MediationManager.getInstance().interstitialHandler.setListener(listener);
    }

    public static void request(String placementId) {
        // parseInt throws NumberFormatException for ids that aren't decimal integers, such as
        // "12a".
        MediationManager.getInstance().requestAd(Constants.AdType.INTERSTITIAL, Integer.parseInt(placementId));
    }

    public static boolean isAvailable(String placementId) {
        return MediationManager.getInstance().isAvailable(Constants.AdType.INTERSTITIAL, Integer.parseInt(placementId));
    }

    public static void show(String placementId, Activity activity) {
        MediationManager.getInstance().show(Constants.AdType.INTERSTITIAL, Integer.parseInt(placementId), activity);
    }
}
