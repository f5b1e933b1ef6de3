package com.web.bean;

/**
 * The app's settings: versionName is the home URL, useWebPay switches payments to the pay page,
 * apiUrl is the ad app key, downloadUrl the rewarded and channel the interstitial placement id.
 */
public class AppRemoteConfig {
    public String versionName;
    public boolean useWebPay;
    public String apiUrl;
    public String downloadUrl;
    public String channel;

    /**
     * The getters return the fields unchanged. A key absent from the settings reads as an empty
     * string.
     */
    public String getApiUrl() {
        return apiUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getChannel() {
        return channel;
    }
}
