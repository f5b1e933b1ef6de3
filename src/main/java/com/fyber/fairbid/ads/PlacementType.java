package com.fyber.fairbid.ads;

/**
 * The public name of an ad format, as reported in impression data.
 */
public enum PlacementType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
