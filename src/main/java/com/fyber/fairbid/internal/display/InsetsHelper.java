package com.fyber.fairbid.internal.display;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fyber.fairbid.internal.WindowUtils;

/**
 * System bar insets of an Activity's window.
 */
public final class InsetsHelper {

    private InsetsHelper() {
    }

    /**
     * Whether the context is an Activity whose window reports insets (it is attached).
     */
    public static boolean hasInsets(Context context) {
        // Only an Activity has a window here, and an Activity without a window has no insets.
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return false;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        return decor.getRootWindowInsets() != null;
    }

    /**
     * {top inset, bottom (navigation) inset} in px.
     */
    public static int[] getInsets(Activity activity) {
        // Needs a window, since getWindow() must not be null. On a detached window both values are
        // 0.
        View decor = activity.getWindow().getDecorView();
        return new int[]{WindowUtils.getTopInset(decor), WindowUtils.getBottomInset(decor)};
    }
}
