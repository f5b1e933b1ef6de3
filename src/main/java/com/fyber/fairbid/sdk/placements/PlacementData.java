/*
 * Immutable description of one placement from the config: its id, ad type and refresh rate.
 * toString prints all three, for logs and for the request's own toString.
 */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;

/**
 * A placement of the app as the config defines it.
 */
public final class PlacementData {
    public final int id;
    public final Constants.AdType adType;
    public final int refreshRate;

    public PlacementData(int id, Constants.AdType adType, int refreshRate) {
        this.id = id;
        this.adType = adType;
        this.refreshRate = refreshRate;
    }

    @Override
    public String toString() {
        return "PlacementData{id=" + id + ", adType=" + adType + ", refreshRate=" + refreshRate + "}";
    }
}
