package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

/**
 * A task whose body runs on the executor when it is run, or, while the signal is paused, once it
 * resumes.
 */
public abstract class PausableRunnable implements Runnable {
    private final PauseSignal pauseSignal;
    private final Executor executor;

    protected PausableRunnable(PauseSignal pauseSignal, Executor executor) {
        this.pauseSignal = pauseSignal;
        this.executor = executor;
    }

    public abstract void execute();

    @Override
    public final void run() {
        // The pause is checked when run is called, not when the body starts. A pause after the
        // hand-off to the executor does not hold the body back.
        pauseSignal.runWhenResumed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        execute();
                    }
                });
            }
        });
    }
}
