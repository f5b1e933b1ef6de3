// Stand-in for the Google Mobile Ads SDK's shared rewarded video ad
// (com.google.android.gms.ads.reward.RewardedVideoAd).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * The Google SDK declares RewardedVideoAd as an interface; here it is a class that MobileAds
 * creates once.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final int result = MobileAds.loadResult(adUnitId);
        MobileAds.post(() -> {
            loaded = result < 0;
            if (loaded) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(result);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final RewardedVideoAdListener l = listener;
        MobileAds.post(() -> {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
        });
        MobileAds.onScreen(l::onRewardedVideoAdLeftApplication, () -> {
            l.onRewardedVideoCompleted();
            l.onRewarded(new RewardItem());
            l.onRewardedVideoAdClosed();
        });
    }
}
