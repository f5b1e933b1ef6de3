package com.fyber.fairbid.internal;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Reads a window's flags and the system bar insets of a view's window.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    public static boolean isFullscreen(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Whether the content is laid out under the status bar.
     */
    @SuppressWarnings("deprecation")
    public static boolean drawsBehindStatusBar(Window window) {
        int flags = window.getAttributes().flags;
        // Either flag lets the window extend under the status bar, so its content sits behind it.
        if ((flags & (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)) != 0) {
            return true;
        }
        // Otherwise the decor view may still ask for a layout under the status bar through its
        // system UI flags.
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /**
     * The same value as getTopInset, so 0 when the view is not attached.
     */
    public static int getStatusBarHeight(View view) {
        return getTopInset(view);
    }

    /**
     * The top system inset (status bar or cutout) of the view's window, 0 when not attached.
     */
    @SuppressWarnings("deprecation")
    public static int getTopInset(View view) {
        // getRootWindowInsets is null until the view is attached to a window, which gives 0 here.
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null ? insets.getSystemWindowInsetTop() : 0;
    }

    /**
     * The bottom system inset (navigation bar) of the view's window, 0 when not attached.
     */
    @SuppressWarnings("deprecation")
    public static int getBottomInset(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null ? insets.getSystemWindowInsetBottom() : 0;
    }
}
