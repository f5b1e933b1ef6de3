// Stand-in for the Unity Ads SDK's ad activity (com.unity3d.services.ads.adunit.AdUnitActivity).
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitActivity extends Activity {
}
