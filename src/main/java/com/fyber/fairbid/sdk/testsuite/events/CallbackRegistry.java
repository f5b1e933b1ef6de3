/*
 * Process-wide event bus for the test suite: callbacks register per message what code, and a
 * main-looper handler delivers each message to every callback registered for its code.
 */
package com.fyber.fairbid.sdk.testsuite.events;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class CallbackRegistry {

    public static final SparseArray<List<Handler.Callback>> callbacks =
            new SparseArray<>();

    public static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Dispatch holds the same class lock as addCallback and removeCallback, so lists do
            // not change mid-iteration; callbacks run in the order added, and the message is
            // always reported as handled.
            synchronized (CallbackRegistry.class) {
                for (Handler.Callback callback :
                        getCallbacks().get(message.what, Collections.<Handler.Callback>emptyList())) {
                    callback.handleMessage(message);
                }

                return true;
            }
        }
    });

    public static synchronized void addCallback(int what, Handler.Callback callback) {
        List<Handler.Callback> callbackList = getCallbacks().get(what, new LinkedList<Handler.Callback>());
        callbackList.add(callback);
        getCallbacks().put(what, callbackList);
    }

    public static synchronized void removeCallback(int what, Handler.Callback callback) {
        // Removing from a code that has no list stores an empty list for it.
        List<Handler.Callback> callbackList = getCallbacks().get(what, new LinkedList<Handler.Callback>());
        callbackList.remove(callback);
        getCallbacks().put(what, callbackList);
    }

    static SparseArray<List<Handler.Callback>> getCallbacks() {
        return callbacks;
    }
}
