package com.fyber.fairbid.common.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Shared executors.
 */
public final class ThreadPools {
    private static Executor mainThreadExecutor;

    private ThreadPools() {
    }

    /**
     * Runs tasks on the main looper, so listeners on it may touch views.
     */
    public static synchronized Executor getExecutor() {
        // Created lazily under the class lock, so only one Handler is ever made.
        if (mainThreadExecutor == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            mainThreadExecutor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Always posted, even from the main thread, so a task never runs inline and
                    // tasks keep their posting order.
                    handler.post(command);
                }
            };
        }
        return mainThreadExecutor;
    }
}
