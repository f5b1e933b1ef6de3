package com.fyber.fairbid.ads.banner.container;

import android.view.Gravity;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.CreativeSize;
import com.fyber.fairbid.mediation.Network;

import java.util.EnumMap;

/**
 * Class to hold {@link com.fyber.fairbid.ads.banner.BannerAdView} design configuration.
 */
public final class BannerLayoutOptions {
    ViewGroup container;
    CreativeSize size;

    /**
     * Used for any network without its own entry in networkSizes.
     */
    CreativeSize defaultSize = CreativeSize.BANNER_320_50;
    int gravity = Gravity.BOTTOM;
    EnumMap<Network, CreativeSize> networkSizes = new EnumMap<>(Network.class);

    /**
     * Sets the gravity to show the banner and resets the container to null.
     *
     * @param gravity can be one of {@link Gravity#TOP} or {@link Gravity#BOTTOM}
     */
    public void setGravity(final int gravity) {
        // Gravity and an explicit container are exclusive; choosing gravity switches back to
        // activity placement.
        container = null;
        this.gravity = gravity;
    }

    /**
     * Shows the banner inside the given view group of the caller's layout instead of at the
     * activity's edge.
     */
    public void setContainer(final ViewGroup container) {
        this.container = container;
    }

    public CreativeSize getCreativeSize(final Network network) {
        CreativeSize networkSize = networkSizes.get(network);
        return networkSize == null ? defaultSize : networkSize;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        BannerLayoutOptions that = (BannerLayoutOptions) other;

        if (container != null ? !container.equals(that.container) : that.container != null) {
            return false;
        }

        // The size field takes no part in equality, so options differing only in it count as equal
        // and showBanner reuses the existing banner.
        return gravity == that.gravity &&
                defaultSize.equals(that.defaultSize) &&
                networkSizes.equals(that.networkSizes);
    }
}
