// Stand-in for the AppLovin SDK's ad service (com.applovin.sdk.AppLovinAdService): fills a zone once the
// SDK is initialised, else reports error -6.
package com.applovin.sdk;

public class AppLovinAdService {
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        final boolean fill = sdk.initialized;
        AppLovinSdk.post(() -> {
            if (fill) {
                listener.adReceived(new AppLovinAd(zoneId));
            } else {
                listener.failedToReceiveAd(-6);
            }
        });
    }
}
