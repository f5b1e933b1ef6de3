package com.fyber.fairbid.fullscreen;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Expires a fetched fullscreen ad that was not shown within its time to live.
 */
public final class FullscreenCloseHandler extends ExpiryTimer {
    /**
     * 30 minutes, i.e. 1,800,000 ms, counted from construction.
     */
    private static final long TIME_TO_LIVE_MILLIS = TimeUnit.MINUTES.toMillis(30);

    public FullscreenCloseHandler(ScheduledExecutorService executor) {
        super(TIME_TO_LIVE_MILLIS, executor);
    }
}
