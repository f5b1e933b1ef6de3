package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.banner.container.BannerLayoutOptions;

/**
 * Where and how a banner shows; two options are equal when their layouts are.
 */
public final class BannerOptions {
    /**
     * Final, so an options object keeps one layout for its lifetime; callers change the layout
     * itself.
     */
    public final BannerLayoutOptions internalOptions = new BannerLayoutOptions();

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        // The class is final, so getClass and instanceof agree here.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        return internalOptions.equals(((BannerOptions) other).internalOptions);
    }
}
