/*
 * Holds fixed analytics strings plus two mutable static fields, loaded and trackHash, which start
 * as false and empty and are shared by every user of the class.
 */
package com.fyber.fairbid.internal;

public class Analytics {
    public static final String LOG_TAG = "FairBidSDK";
    public static final String FAIRBID_ENDPOINT = "sdk_event";
    public static final String FAIRBID_SDK_PLATFORM = "android";
    public static final String FAIRBID_ANALYTICS_ID_PREF = "heyzap_button_analytics_id";
    public static boolean loaded = false;
    public static String trackHash = "";

}
