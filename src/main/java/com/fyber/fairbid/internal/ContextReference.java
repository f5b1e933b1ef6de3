/*
 * Keeps the app's current foreground Activity in shared volatile fields, updated by lifecycle
 * callbacks registered in the constructor, and notifies activityListeners when a different
 * Activity resumes. Pause clears only the foreground activity, while cachedContext keeps the last
 * resumed one until it is destroyed.
 */
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application and follows the app's foreground Activity through the activity lifecycle
 * callbacks. Listeners hear of each new foreground Activity.
 */
public final class ContextReference implements Application.ActivityLifecycleCallbacks {
    private final Application app;
    public final List<ActivityChangeListener> activityListeners = new CopyOnWriteArrayList<>();
    /**
     * The foreground Activity, null when none is resumed.
     */
    public volatile Activity activity;
    /**
     * The last Activity seen; cleared when it is destroyed.
     */
    public volatile Context cachedContext;

    public ContextReference(Context context) {
        this.app = (Application) context.getApplicationContext();
        // An Activity passed in counts as already in the foreground, so its own first resume does
        // not notify listeners.
        if (context instanceof Activity) {
            activity = (Activity) context;
            cachedContext = context;
        }
        app.registerActivityLifecycleCallbacks(this);
    }

    public Context getApp() {
        return app;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        Activity previous = activity;
        activity = resumed;
        cachedContext = resumed;
        // Pause sets activity to null, so resuming the same Activity after a pause still notifies;
        // only a repeated resume without a pause, or the first resume of the constructor's
        // Activity, is skipped.
        if (previous != resumed) {
            for (ActivityChangeListener listener : activityListeners) {
                listener.onActivityChanged(resumed);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity paused) {
        // The identity check keeps a late pause of an older Activity from clearing a newer one
        // that has already resumed.
        if (activity == paused) {
            activity = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (activity == destroyed) {
            activity = null;
        }
        if (cachedContext == destroyed) {
            cachedContext = null;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public interface ActivityChangeListener {
        void onActivityChanged(Activity activity);
    }
}
