package com.fyber.fairbid.sdk.testsuite.placement;

/**
 * One status row of the network detail: a first line string resource, an icon, whether the check
 * failed, and an optional second line.
 */
public final class StatusItem {
    public final int firstLine;
    public final int iconRes;
    public final boolean failed;
    public final boolean showSecondLine;
    public final String secondLine;

    /**
     * firstLine and iconRes are resource ids, while secondLine is literal text.
     */
    public StatusItem(int firstLine, int iconRes, boolean failed, boolean showSecondLine, String secondLine) {
        this.firstLine = firstLine;
        this.iconRes = iconRes;
        this.failed = failed;
        this.showSecondLine = showSecondLine;
        this.secondLine = secondLine;
    }
}
