package com.web.base;

import android.util.Log;

/**
 * Back presses on screens that do not handle them.
 */
public final class BackPressHandler {

    private BackPressHandler() {
    }

    /**
     * Only logs. Nothing else is done with the press here.
     */
    public static void handle() {
        Log.d("BackPressHandler", "back press ignored");
    }
}
