package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helpers that join futures.
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * A future with the source's outcome, or failed when the source is not done within the time.
     * It fails with an ExecutionException whose cause is the source's error or a TimeoutException.
     * The source itself is left running.
     */
    public static <V> SettableFuture<V> withTimeout(final SettableFuture<V> source,
                                                    ScheduledExecutorService scheduler,
                                                    final long timeout, final TimeUnit unit) {
        final SettableFuture<V> result = SettableFuture.create();
        // The timer and the source race to complete result: the first wins, and the loser's call
        // returns false.
        final ScheduledFuture<?> timer = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                result.setException(new ExecutionException("Timed out after " + timeout + " " + unit,
                        new TimeoutException("Timed out after " + timeout + " " + unit)));
            }
        }, timeout, unit);
        source.addListener(new SettableFuture.Listener<V>() {
            @Override
            public void onComplete(V value, Throwable error) {
                // false: a timer that is already firing is not interrupted.
                timer.cancel(false);
                if (error == null) {
                    result.set(value);
                } else {
                    // Both outcomes are wrapped in ExecutionException, so a listener takes
                    // getCause for the source's error or the TimeoutException.
                    result.setException(new ExecutionException(error));
                }
            }
        }, scheduler);
        return result;
    }

    /**
     * Copies the outcome of from into to once from completes.
     */
    public static <V> void forward(SettableFuture<V> from, final SettableFuture<V> to, Executor executor) {
        from.addListener(new SettableFuture.Listener<V>() {
            @Override
            public void onComplete(V value, Throwable error) {
                if (error == null) {
                    // If to is already complete, this outcome is dropped.
                    to.set(value);
                } else {
                    to.setException(error);
                }
            }
        }, executor);
    }

    /**
     * A listener run once its future is done; it reads the future and hands on its value, or the
     * exception that reading it threw.
     */
    public abstract static class FutureListener<V> implements Runnable {
        private final Future<V> future;

        public FutureListener(Future<V> future) {
            this.future = future;
        }

        public abstract void onResult(V result, Exception error);

        /**
         * Meant to run once the future is done. Run earlier, get blocks the calling thread until
         * it is.
         */
        @Override
        public final void run() {
            V result;
            try {
                result = future.get();
            } catch (Exception e) {
                onResult(null, e);
                return;
            }
            onResult(result, null);
        }
    }
}
