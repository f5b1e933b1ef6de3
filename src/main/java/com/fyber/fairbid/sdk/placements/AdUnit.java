package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;

/**
 * The ad unit a placement serves from.
 */
public final class AdUnit {
    public final int id;
    public final Constants.AdType adType;

    /**
     * Plain holder. PlacementRequest prints only the id in its toString.
     */
    public AdUnit(int id, Constants.AdType adType) {
        this.id = id;
        this.adType = adType;
    }
}
