package com.fyber.fairbid.internal;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once after the backoff's current delay. Each run moves the backoff to its next,
 * longer delay (staying at the last one); cancel stops without moving it, reset stops and rewinds
 * it to the first delay.
 */
public final class RetryTimer {
    private final Runnable task;
    private final Backoff backoff;
    private final ScheduledExecutorService scheduler;
    /**
     * Non-null only while a run is scheduled and has not yet begun.
     */
    private ScheduledFuture<?> scheduled;
    public volatile boolean running;

    public RetryTimer(Runnable task, Backoff backoff, ScheduledExecutorService scheduler) {
        this.task = task;
        this.backoff = backoff;
        this.scheduler = scheduler;
    }

    public synchronized void start() {
        // A second start while a run is pending does nothing, and the pending run keeps its delay.
        if (running) {
            return;
        }
        running = true;
        scheduled = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // State is cleared and the backoff advanced under the lock before the task runs,
                // so the task itself may call start and get the next, longer delay.
                synchronized (RetryTimer.this) {
                    running = false;
                    scheduled = null;
                    backoff.advance();
                }
                task.run();
            }
        }, backoff.currentDelay(), backoff.unit);
    }

    public synchronized void cancel() {
        if (scheduled != null) {
            // false: a run already under way finishes; only a pending run is dropped.
            scheduled.cancel(false);
            scheduled = null;
        }
        running = false;
    }

    public synchronized void reset() {
        cancel();
        backoff.rewind();
    }

    /**
     * Delays tried in turn; after the last one it stays there.
     */
    public static final class Backoff {
        private final long[] delays;
        final TimeUnit unit;
        private int index;

        public Backoff(long[] delays, TimeUnit unit) {
            // Copied, so later changes to the caller's array don't change the schedule. There must
            // be at least one delay, since currentDelay reads index 0.
            this.delays = delays.clone();
            this.unit = unit;
        }

        long currentDelay() {
            return delays[index];
        }

        void advance() {
            // With delays {1, 5, 30}, the runs wait 1, 5, 30, 30, ... units.
            if (index < delays.length - 1) {
                index++;
            }
        }

        void rewind() {
            index = 0;
        }
    }
}
