// Stand-in for the AdColony SDK's ad activity (com.adcolony.sdk.AdColonyInterstitialActivity).
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
}
