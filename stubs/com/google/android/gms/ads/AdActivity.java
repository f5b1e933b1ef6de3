// Stand-in for the Google Mobile Ads SDK's ad activity (com.google.android.gms.ads.AdActivity).
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Shows nothing here, unlike the SDK's activity.
 */
public class AdActivity extends Activity {
}
