/*
 * Gathers fixed banner sizes in dp as shared constants, each a CreativeSize built once when the
 * class loads and read directly by callers.
 */
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.CreativeSize;

/**
 * Banner sizes (in dp) that networks offer beyond the common ones in CreativeSize.
 */
public final class SupportedCreativeSizes {
    public static final CreativeSize ADMOB_CS_BANNER = new CreativeSize(320, 50);
    public static final CreativeSize ADMOB_CS_FULL_BANNER = new CreativeSize(468, 60);
    public static final CreativeSize ADMOB_CS_LARGE_BANNER = new CreativeSize(320, 100);
    public static final CreativeSize ADMOB_CS_MEDIUM_RECTANGLE = new CreativeSize(300, 250);
    public static final CreativeSize ADMOB_CS_LEADERBOARD = new CreativeSize(728, 90);
    public static final CreativeSize ADMOB_CS_WIDE_SKYSCRAPER = new CreativeSize(160, 600);

    /**
     * Private so the class is never instantiated; it only holds the constants.
     */
    private SupportedCreativeSizes() {
    }
}
