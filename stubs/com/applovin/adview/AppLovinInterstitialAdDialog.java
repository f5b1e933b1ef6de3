// Stand-in for the AppLovin SDK's interstitial display (com.applovin.adview.AppLovinInterstitialAdDialog).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void showAndRender(final AppLovinAd ad) {
        final AppLovinAdClickListener click = clickListener;
        final AppLovinAdDisplayListener display = displayListener;
        AppLovinSdk.post(() -> display.adDisplayed(ad));
        // Starts no ad activity, and both listeners are called unchecked, so each must be set
        // first.
        AppLovinSdk.onScreen(() -> click.adClicked(ad), () -> display.adHidden(ad));
    }
}
