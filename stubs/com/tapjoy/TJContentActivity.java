// Stand-in for the Tapjoy SDK's activity (com.tapjoy.TJContentActivity).
package com.tapjoy;

import android.app.Activity;

public class TJContentActivity extends Activity {
}
