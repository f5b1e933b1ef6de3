// Stand-in for the ironSource SDK's activity (com.ironsource.sdk.controller.OpenUrlActivity).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class OpenUrlActivity extends Activity {
}
