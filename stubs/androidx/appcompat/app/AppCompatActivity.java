// Stand-in for androidx.appcompat's AppCompatActivity: an Activity whose getSupportFragmentManager
// hands out the platform fragment manager.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    /**
     * A new wrapper each call; androidx hands back its one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
