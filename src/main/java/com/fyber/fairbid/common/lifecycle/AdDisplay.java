package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.concurrent.Executor;

/**
 * One showing of an ad. The network reports on the streams and futures; adDisplayedListener is
 * completed from the first display event: true for a success, false for an error.
 */
public final class AdDisplay {
    /**
     * Runs tasks on the calling thread.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public final EventStream<DisplayResult> displayEventStream = EventStream.create();
    public final EventStream<Boolean> clickEventStream = EventStream.create();
    public final SettableFuture<Boolean> adDisplayedListener = SettableFuture.create();
    public final SettableFuture<Boolean> closeListener = SettableFuture.create();
    public final SettableFuture<Boolean> rewardListener = SettableFuture.create();

    private AdDisplay() {
        // Registered first and run inline, so adDisplayedListener is set before later listeners
        // are handed to their executors.
        displayEventStream.getFirstEventFuture().addListener(new SettableFuture.Listener<DisplayResult>() {
            @Override
            public void onComplete(DisplayResult result, Throwable error) {
                // Only the first event counts. An error or a null result gives false.
                adDisplayedListener.set(result != null && result.success);
            }
        }, DIRECT);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public AdDisplay build() {
            return new AdDisplay();
        }
    }
}
