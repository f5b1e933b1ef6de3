// Stand-in for androidx's FragmentManager: holds the platform manager.
package androidx.fragment.app;

public class FragmentManager {
    public final android.app.FragmentManager platformManager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.platformManager = manager;
    }
}
