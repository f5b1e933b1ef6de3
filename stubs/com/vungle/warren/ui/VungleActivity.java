// Stand-in for the Vungle SDK's ad activity (com.vungle.warren.ui.VungleActivity).
package com.vungle.warren.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
