package com.fyber.fairbid.internal;

import com.fyber.fairbid.ads.PlacementType;

/**
 * Constants shared by the mediation code.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * The ad formats the mediation layer requests and shows.
     */
    public enum AdType {
        BANNER(PlacementType.BANNER),
        INTERSTITIAL(PlacementType.INTERSTITIAL),
        REWARDED(PlacementType.REWARDED),
        /**
         * UNKNOWN has no placement type, so getPlacementType returns null for it.
         */
        UNKNOWN(null);

        private final PlacementType placementType;

        AdType(PlacementType placementType) {
            this.placementType = placementType;
        }

        public PlacementType getPlacementType() {
            return placementType;
        }
    }
}
