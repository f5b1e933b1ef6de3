/*
 * Gives an auction a deadline. start schedules one task on the given executor that fails the
 * timer's future with a TimeoutException once the timeout has passed.
 */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The time budget of an auction. Once started, its deadline future fails when the budget is spent.
 */
public final class AuctionTimer {
    private final long timeout;
    /**
     * Private and only ever failed, never set to a value, so a completed deadline always means the
     * budget ran out.
     */
    private final SettableFuture<Boolean> deadline = SettableFuture.create();

    public AuctionTimer(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public final long getTimeout() {
        return timeout;
    }

    public final SettableFuture<Boolean> start(ScheduledExecutorService executor) {
        // Each call schedules a task, but every call returns this same future.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // The message carries the budget. For example, a 500 ms timer fails with "500 ms
                // passed".
                deadline.setException(new TimeoutException(timeout + " ms passed"));
            }
        }, timeout, TimeUnit.MILLISECONDS);
        return deadline;
    }
}
