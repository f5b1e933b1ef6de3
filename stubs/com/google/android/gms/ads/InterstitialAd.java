// Stand-in for the Google Mobile Ads SDK's interstitial (com.google.android.gms.ads.InterstitialAd).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Without an ad unit id this reports error 1 to the listener, where the Google SDK throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        final int result = MobileAds.loadResult(adUnitId);
        MobileAds.post(() -> {
            loaded = result < 0;
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(result);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            MobileAds.post(listener::onAdOpened);
            MobileAds.onScreen(listener::onAdLeftApplication, listener::onAdClosed);
        }
    }
}
