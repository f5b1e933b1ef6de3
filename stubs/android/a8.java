// Stand-in for androidx's DialogFragment as the app names it (a8), over the platform DialogFragment.
package android;

import android.app.DialogFragment;

public class a8 extends DialogFragment {

    public void show(f8 manager, String tag) {
        show(manager.a, tag);
    }
}
