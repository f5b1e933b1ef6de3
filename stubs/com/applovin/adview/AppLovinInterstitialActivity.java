// Stand-in for the AppLovin SDK's ad activity (com.applovin.adview.AppLovinInterstitialActivity).
package com.applovin.adview;

import android.app.Activity;

public class AppLovinInterstitialActivity extends Activity {
}
