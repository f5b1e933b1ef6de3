// Stand-in for the marketplace ad SDK's reference helper (the SDK is not available).
package com.fyber.inneractive.sdk.util;

import java.lang.ref.WeakReference;

public final class q {
    private q() {
    }

    /** The referent, or null when there is no reference or it was cleared. */
    public static <T> T a(WeakReference<T> reference) {
        return reference == null ? null : reference.get();
    }
}
