// Stand-in for the AppLovin SDK's settings (com.applovin.sdk.AppLovinSdkSettings): taken only,
// as the stand-in neither logs nor serves test ads.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setTestAdsEnabled(boolean testAdsEnabled) {
    }
}
