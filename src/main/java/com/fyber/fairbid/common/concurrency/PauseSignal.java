/*
 * Keeps one paused flag under the object's monitor and a queue of tasks that arrived while paused;
 * setPaused flips the flag, tells the listeners and on resume drains the queue, while
 * runWhenResumed either runs a task at once or queues it.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether work should wait (the app is in the background). Work handed to it while paused
 * runs when it resumes.
 */
public class PauseSignal {
    private final List<PauseListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean paused;

    public synchronized boolean isPaused() {
        return paused;
    }

    void addPauseListener(PauseListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs the task now when not paused, else on resume.
     */
    void runWhenResumed(Runnable task) {
        synchronized (this) {
            if (paused) {
                waiting.add(task);
                return;
            }
        }
        task.run();
    }

    void setPaused(boolean newPaused) {
        List<Runnable> toRun = null;
        synchronized (this) {
            // Setting the same state twice does nothing, so listeners hear only real changes and
            // queued tasks run once.
            if (paused == newPaused) {
                return;
            }
            paused = newPaused;
            if (!newPaused) {
                toRun = new ArrayList<>(waiting);
                waiting.clear();
            }
        }
        // Listeners and queued tasks run outside the lock on the thread that called setPaused; on
        // resume the queued tasks run after the listeners.
        for (PauseListener listener : listeners) {
            if (newPaused) {
                listener.onPause(this);
            } else {
                listener.onResume(this);
            }
        }
        if (toRun != null) {
            for (Runnable task : toRun) {
                task.run();
            }
        }
    }

    public interface PauseListener {
        void onPause(PauseSignal pauseSignal);

        void onResume(PauseSignal pauseSignal);
    }
}
