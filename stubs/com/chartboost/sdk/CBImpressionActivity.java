// Stand-in for the Chartboost SDK's ad activity (com.chartboost.sdk.CBImpressionActivity).
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
