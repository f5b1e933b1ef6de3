package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A stream of events handed to every listener on that listener's executor. Listeners see the
 * events sent after they were added; the first event is also kept in a future.
 */
public final class EventStream<E> {
    /**
     * The copy-on-write list lets sendEvent iterate a snapshot while other threads add listeners.
     * A listener added during a send misses that event.
     */
    private final List<Registration<E>> registrations = new CopyOnWriteArrayList<>();
    private final SettableFuture<E> firstEventFuture = SettableFuture.create();

    public static <E> EventStream<E> create() {
        return new EventStream<>();
    }

    public void addListener(EventListener<E> listener, Executor executor) {
        registrations.add(new Registration<>(listener, executor));
    }

    public void sendEvent(final E event) {
        // Completed before any listener is scheduled, so the future never lags behind the
        // listeners.
        firstEventFuture.set(event);
        for (final Registration<E> registration : registrations) {
            // Each listener runs on its own executor. Listeners on different executors get no
            // ordering between them.
            registration.executor.execute(new Runnable() {
                @Override
                public void run() {
                    registration.listener.onEvent(event);
                }
            });
        }
    }

    /**
     * Completed with the first event this stream sends.
     */
    public SettableFuture<E> getFirstEventFuture() {
        return firstEventFuture;
    }

    public interface EventListener<E> {
        void onEvent(E event);
    }

    private static final class Registration<E> {
        final EventListener<E> listener;
        final Executor executor;

        Registration(EventListener<E> listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }
    }
}
