// Stand-in for the marketplace ad SDK's content controller base (the SDK is not available): a
// content controller hands its content's events to one listener.
package com.fyber.inneractive.sdk.c;

public abstract class k<T> {
    protected T eventsListener;

    public void setEventsListener(T listener) {
        this.eventsListener = listener;
    }
}
