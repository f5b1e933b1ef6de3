// Stand-in for the AdColony SDK's app options (com.adcolony.sdk.AdColonyAppOptions).
package com.adcolony.sdk;

public class AdColonyAppOptions {
    String gdprConsentString;

    public AdColonyAppOptions setOriginStore(String originStore) {
        // Drops the value, unlike the SDK, which stores it.
        return this;
    }

    public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata userMetadata) {
        return this;
    }

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        gdprConsentString = consent;
        return this;
    }

    public String getGDPRConsentString() {
        return gdprConsentString;
    }
}
