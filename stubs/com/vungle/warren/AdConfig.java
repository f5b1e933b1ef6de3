// Stand-in for the Vungle SDK's play settings (com.vungle.warren.AdConfig).
package com.vungle.warren;

public class AdConfig {
    boolean muted;
    boolean autoRotate;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }
}
