// Stand-in for the ironSource SDK's activity (com.ironsource.sdk.controller.ControllerActivity).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class ControllerActivity extends Activity {
}
