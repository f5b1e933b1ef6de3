/*
 * Checks three concurrency rules on plain JUnit. A SettableFuture keeps only its first completion.
 * FutureUtils.withTimeout fails its own future while leaving the source open. An AdDisplay's
 * adDisplayedListener follows only the first display event. Listeners run on DIRECT, the calling
 * thread, so what they record can be read as soon as addListener returns.
 */
package com.fyber.fairbid.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;

import org.junit.Test;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class CoreRulesTest {
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void firstCompletionWinsAndLateListenersStillHearIt() throws Exception {
        SettableFuture<Boolean> future = SettableFuture.create();
        // set and setException return whether they completed the future. Only this first call
        // does, so the later calls return false and get stays true.
        assertTrue(future.set(true));
        assertFalse(future.setException(new TimeoutException("late")));
        assertFalse(future.set(false));
        assertTrue(future.get());

        AtomicReference<Object> heard = new AtomicReference<>();
        // A listener added after completion is still called, here at once through DIRECT, with the
        // value that won.
        future.addListener((SettableFuture.Listener<Boolean>) (value, error) -> heard.set(value), DIRECT);
        assertEquals(Boolean.TRUE, heard.get());
    }

    @Test
    public void withTimeoutFailsWithACauseWhenTheSourceStalls() throws Exception {
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        try {
            SettableFuture<String> stalled = SettableFuture.create();
            // The 20 ms timeout should fire well before the 2 s get limit, so get throws
            // ExecutionException. If get instead returns, the AssertionError after the try is
            // reached.
            SettableFuture<String> mortal = FutureUtils.withTimeout(stalled, scheduler, 20, TimeUnit.MILLISECONDS);
            try {
                mortal.get(2, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // The auction reads the message of the cause of what the listener is given.
                AtomicReference<Throwable> given = new AtomicReference<>();
                mortal.addListener((SettableFuture.Listener<String>) (value, error) -> given.set(error), DIRECT);
                // The error the listener receives wraps the TimeoutException as its cause, not as
                // the error itself.
                assertTrue(given.get().getCause() instanceof TimeoutException);
                // The timeout fails only the wrapping future, and the stalled source stays
                // incomplete.
                assertFalse(stalled.isDone());
                return;
            }
            throw new AssertionError("withTimeout did not fail");
        } finally {
            scheduler.shutdownNow();
        }
    }

    @Test
    public void adDisplayedListenerFollowsTheFirstDisplayEvent() throws Exception {
        AdDisplay failed = AdDisplay.newBuilder().build();
        // NOT_READY arrives first and settles the listener as false, so the SUCCESS after it has
        // no effect.
        failed.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        failed.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        assertFalse(failed.adDisplayedListener.get());

        AdDisplay shown = AdDisplay.newBuilder().build();
        shown.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        assertTrue(shown.adDisplayedListener.get());
    }
}
