// Stand-in for the Tapjoy SDK's video callbacks (com.tapjoy.TJVideoListener).
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int statusCode);
}
