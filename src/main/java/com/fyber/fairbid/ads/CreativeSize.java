package com.fyber.fairbid.ads;

import android.content.res.Resources;

/**
 * A banner size in dp. A width of -1 fills the parent's width; a height of -2 is left to the
 * network (adaptive). Two sizes are equal when their width and height are.
 */
public class CreativeSize {
    private static final int MATCH_PARENT = -1;
    private static final int ADAPTIVE = -2;

    public static final CreativeSize BANNER_320_50 = new CreativeSize(320, 50);
    public static final CreativeSize BANNER_HEIGHT_50 = new CreativeSize(MATCH_PARENT, 50);
    public static final CreativeSize BANNER_HEIGHT_90 = new CreativeSize(MATCH_PARENT, 90);
    public static final CreativeSize SMART_BANNER = new CreativeSize(MATCH_PARENT, ADAPTIVE);

    private final int widthDp;
    private final int heightDp;

    public CreativeSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The width in px, or MATCH_PARENT.
     */
    public int getWidth() {
        return toPx(widthDp);
    }

    /**
     * The height in px, or ADAPTIVE.
     */
    public int getHeight() {
        return toPx(heightDp);
    }

    /**
     * Positive dp values are scaled by density and rounded: 50dp at 2.625 gives 131px. The -1 and
     * -2 markers, and 0, pass through unchanged.
     */
    private static int toPx(int dp) {
        return dp > 0 ? Math.round(dp * Resources.getSystem().getDisplayMetrics().density) : dp;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CreativeSize)) {
            return false;
        }
        CreativeSize size = (CreativeSize) other;
        // Compared in dp, so the result does not depend on screen density.
        return widthDp == size.widthDp && heightDp == size.heightDp;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. BANNER_320_50 hashes to 31*320+50 = 9970.
        return 31 * widthDp + heightDp;
    }

    @Override
    public String toString() {
        return "CreativeSize{" + widthDp + "x" + heightDp + "}";
    }
}
