// Stand-in for the marketplace ad SDK's fullscreen video content controller (the SDK is not
// available): it tells its listener when the shown content has played to its end.
package com.fyber.inneractive.sdk.external;

import com.fyber.inneractive.sdk.c.k;

public class InneractiveFullscreenVideoContentController extends k<VideoContentListener> {
    void contentEnded() {
        if (eventsListener != null) {
            eventsListener.onCompleted();
        }
    }
}
