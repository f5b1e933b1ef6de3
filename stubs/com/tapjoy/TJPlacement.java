// Stand-in for a Tapjoy SDK placement (com.tapjoy.TJPlacement): content for a named placement once the
// SDK is connected; showing it plays it (the global video listener sees start and, on close, completion).
package com.tapjoy;

import android.text.TextUtils;

import java.util.HashMap;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.connected || TextUtils.isEmpty(name)) {
                listener.onRequestFailure(this, new TJError(Tapjoy.connected ? "No placement name" : "Not connected"));
                return;
            }
            contentReady = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    /**
     * Reads the same flag as isContentReady in this stub, unlike Tapjoy, where content can be
     * available before it is ready to show.
     */
    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        Tapjoy.post(() -> {
            listener.onContentShow(this);
            if (Tapjoy.videoListener != null) Tapjoy.videoListener.onVideoStart();
        });
        Tapjoy.click = () -> listener.onClick(this);
        Tapjoy.close = () -> {
            if (Tapjoy.videoListener != null) Tapjoy.videoListener.onVideoComplete();
            listener.onContentDismiss(this);
        };
    }
}
