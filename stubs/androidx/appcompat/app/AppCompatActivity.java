// Stand-in for androidx.appcompat's AppCompatActivity: an Activity whose e() (the app's name for
// getSupportFragmentManager) hands out the platform fragment manager.
package androidx.appcompat.app;

import android.app.Activity;
import android.f8;

public class AppCompatActivity extends Activity {

    public f8 e() {
        return new f8(getFragmentManager());
    }
}
