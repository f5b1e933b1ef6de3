/*
 * Implements a one-shot future guarded by a single lock: set, setException and cancel all go
 * through complete, which records the outcome, wakes blocked get calls and runs the queued
 * listeners. Until then addListener queues each listener, and each runs once. Subclasses read the
 * outcome through valueOrNull and exceptionOrNull.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed once, by a value, an exception or a cancel. The first completion wins; later
 * attempts return false. Listeners run on their executor once it is done (at once if it already is).
 */
public abstract class AbstractFuture<V> implements Future<V> {
    private final Object lock = new Object();
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    private boolean cancelled;
    private V value;
    private Throwable exception;

    protected boolean set(V newValue) {
        return complete(newValue, null, false);
    }

    protected boolean setException(Throwable throwable) {
        // Rejected so a failed future always holds a non-null exception, which is how result and
        // exceptionOrNull tell failure from success.
        if (throwable == null) {
            throw new NullPointerException("throwable");
        }
        return complete(null, throwable, false);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A cancel is stored as a CancellationException, so exceptionOrNull returns it and
        // listeners see a cancelled future as failed.
        return complete(null, new CancellationException("Future was cancelled"), true);
    }

    private boolean complete(V newValue, Throwable throwable, boolean cancel) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (done) {
                return false;
            }
            value = newValue;
            exception = throwable;
            cancelled = cancel;
            done = true;
            lock.notifyAll();
            // Listeners are copied and cleared under the lock but run outside it, so other
            // threads' get and isDone are not held up while they execute.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
        return true;
    }

    /**
     * Runs the listener on the executor when this future completes.
     */
    public void addListener(final Runnable listener, final Executor executor) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                executor.execute(listener);
            }
        };
        synchronized (lock) {
            if (!done) {
                listeners.add(task);
                return;
            }
        }
        // Already done: the listener is handed to its executor straight from the calling thread;
        // done never resets, so the check made under the lock still holds here.
        task.run();
    }

    @Override
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    @Override
    public boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        synchronized (lock) {
            while (!done) {
                lock.wait();
            }
            return result();
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed once, so spurious wakeups only shrink what is left: get(0,
        // SECONDS) on an unfinished future throws at once, while on a finished one it returns.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (lock) {
            while (!done) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    throw new TimeoutException("Timed out after " + timeout + " " + unit);
                }
                TimeUnit.NANOSECONDS.timedWait(lock, remaining);
            }
            return result();
        }
    }

    // Called with the lock held and the future done.
    private V result() throws ExecutionException {
        // A cancel rethrows the stored CancellationException itself, unwrapped; a failure is
        // wrapped in an ExecutionException.
        if (cancelled) {
            throw (CancellationException) exception;
        }
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return value;
    }

    /**
     * The value when done with one, else null.
     */
    protected final V valueOrNull() {
        synchronized (lock) {
            // A future set with null and one not yet done both give null here.
            return done ? value : null;
        }
    }

    /**
     * The exception set (or the cancel) when done with one, else null.
     */
    protected final Throwable exceptionOrNull() {
        synchronized (lock) {
            return done ? exception : null;
        }
    }
}
