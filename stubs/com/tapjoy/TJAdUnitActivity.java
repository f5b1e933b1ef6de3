// Stand-in for the Tapjoy SDK's ad activity (com.tapjoy.TJAdUnitActivity).
package com.tapjoy;

import android.app.Activity;

public class TJAdUnitActivity extends Activity {
}
