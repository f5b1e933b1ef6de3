package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

/**
 * A future anyone holding it may complete, once: the first set or setException wins and returns
 * true.
 */
public class SettableFuture<V> extends AbstractFuture<V> {

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        // A null throwable throws, so a null error in a listener always means success.
        return super.setException(throwable);
    }

    /**
     * Calls the listener on the executor with the value, or with the exception the future failed
     * with.
     */
    public void addListener(final Listener<? super V> listener, Executor executor) {
        // On a cancel the listener gets a null value and a CancellationException.
        addListener(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(valueOrNull(), exceptionOrNull());
            }
        }, executor);
    }

    /**
     * Told the outcome of a future: the value and a null error, or a null value and the error.
     */
    public interface Listener<V> {
        void onComplete(V result, Throwable error);
    }
}
