// Stand-in for androidx's FragmentManager as the app names it (f8): holds the platform manager.
package android;

import android.app.FragmentManager;

public class f8 {
    public final FragmentManager a;

    public f8(FragmentManager manager) {
        this.a = manager;
    }
}
