// Stand-in for the marketplace ad SDK's fullscreen unit controller (the SDK is not available):
// show opens InneractiveFullscreenAdActivity with the spot's markup; the activity reports the
// impression when it is on screen, a click when the markup opens a link, the content's end when
// the markup has loaded, and the dismissal when it closes.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fyber.inneractive.sdk.c.k;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController {
    /** The controller whose ad is being opened; the activity takes it over. */
    static InneractiveFullscreenUnitController showing;

    final InneractiveAdSpot spot;
    private final List<k<?>> contentControllers = new ArrayList<>();
    private InneractiveFullscreenAdEventsListener eventsListener;
    private boolean destroyed;
    private boolean impressed;

    public InneractiveFullscreenUnitController(InneractiveAdSpot spot) {
        this.spot = spot;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void addContentController(k<?> controller) {
        contentControllers.add(controller);
    }

    public void show(Context context) {
        if (destroyed) {
            return;
        }
        showing = this;
        Intent intent = new Intent(context, InneractiveFullscreenAdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void destroy() {
        destroyed = true;
        contentControllers.clear();
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void onShown() {
        if (!impressed && eventsListener != null) {
            impressed = true;
            eventsListener.onAdImpression(spot);
        }
    }

    void onClicked() {
        if (eventsListener != null) {
            eventsListener.onAdClicked(spot);
        }
    }

    void onContentEnded() {
        for (k<?> controller : contentControllers) {
            if (controller instanceof InneractiveFullscreenVideoContentController) {
                ((InneractiveFullscreenVideoContentController) controller).contentEnded();
            }
        }
    }

    void onClosed() {
        if (eventsListener != null) {
            eventsListener.onAdDismissed(spot);
        }
    }
}
