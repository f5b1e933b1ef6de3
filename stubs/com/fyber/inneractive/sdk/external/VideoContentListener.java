// Stand-in for the marketplace ad SDK's video content listener (the SDK is not available).
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onCompleted();

    void onPlayerError();

    void onProgress(int totalSeconds, int positionSeconds);
}
