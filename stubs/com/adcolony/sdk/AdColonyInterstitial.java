// Stand-in for the AdColony SDK's filled interstitial (com.adcolony.sdk.AdColonyInterstitial): shows once.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    final AdColonyInterstitialListener listener;
    boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        AdColony.shown = this;
        // Unlike the SDK, no ad activity starts here.
        AdColony.post(() -> listener.onOpened(this));
        return true;
    }
}
