// Stand-in for the Vungle SDK's play settings (com.vungle.warren.AdConfig): taken only, as the
// stand-in plays no video.
package com.vungle.warren;

public class AdConfig {
    public void setMuted(boolean muted) {
    }

    public void setAutoRotate(boolean autoRotate) {
    }
}
