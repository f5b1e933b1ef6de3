/*
 * Schedules one delayed callback at construction; the owner attaches the listener afterwards or
 * cancels the callback.
 */
package com.fyber.fairbid.fullscreen;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Tells its listener once the given time has passed, unless cancelled before.
 */
public class ExpiryTimer {
    public interface TimeoutListener {
        void onTimeout();
    }

    public volatile TimeoutListener timeoutListener;
    private final ScheduledFuture<?> timer;

    public ExpiryTimer(long delayMillis, ScheduledExecutorService executor) {
        timer = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so a concurrent clear cannot null it between the check
                // and the call; if no listener is set when the delay ends, the timeout is lost.
                TimeoutListener listener = timeoutListener;
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        timer.cancel(false);
    }
}
