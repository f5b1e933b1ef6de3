package com.fyber.fairbid.internal;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle events of an activity that acts on someone else's behalf.
 */
public interface ActivityDelegate {
    /**
     * Called with the activity's saved state, which is null on a first creation.
     */
    void onCreate(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();
}
