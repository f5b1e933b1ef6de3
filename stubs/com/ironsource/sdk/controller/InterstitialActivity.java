// Stand-in for the ironSource SDK's ad activity (com.ironsource.sdk.controller.InterstitialActivity).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
