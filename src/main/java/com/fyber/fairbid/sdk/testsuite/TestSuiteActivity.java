package com.fyber.fairbid.sdk.testsuite;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterManager;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;
import com.fyber.fairbid.sdk.testsuite.status.NetworksListFragment;
import com.fyber.fairbid.sdk.testsuite.status.SplashFragment;

/**
 * Hosts the test suite screens: the splash until its minimum time has passed, the configuration
 * has arrived and the adapter states have been published, then the networks list.
 */
public final class TestSuiteActivity extends Activity {
    /**
     * Also the message code of the splash timer. It must differ from the two AdapterManager codes,
     * since the callback tells all three apart only by what.
     */
    public static final int SPLASH_MIN_ELAPSED = 3;

    /**
     * Kept across openings: the config message comes only with a new config, which the adapter
     * manager, one per process, has already taken in on an earlier opening.
     */
    public static boolean configReceived;

    /**
     * Per instance, so they start false again when the activity is recreated, unlike
     * configReceived.
     */
    public boolean splashElapsed;
    public boolean statesPublished;
    public boolean listShown;

    public final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case SPLASH_MIN_ELAPSED:
                    splashElapsed = true;
                    break;
                case AdapterManager.ADAPTER_CONFIG_RECEIVED:
                    configReceived = true;
                    break;
                case AdapterManager.ADAPTER_STATE_COUNTER:
                    statesPublished = true;
                    break;
            }
            // All three may arrive in any order. listShown keeps later messages from replacing the
            // list again.
            if (splashElapsed && configReceived && statesPublished && !listShown) {
                listShown = true;
                // Committed, not run now: the registry is still dispatching, and the list
                // registers its own callbacks when it starts. The last message may come while
                // the activity is stopped, hence allowing state loss.
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.fragment_frame, new NetworksListFragment())
                        .commitAllowingStateLoss();
            }
            // Returns false so the message is not marked as handled.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_activity_test_suite);
        CallbackRegistry.addCallback(SPLASH_MIN_ELAPSED, callback);
        CallbackRegistry.addCallback(AdapterManager.ADAPTER_CONFIG_RECEIVED, callback);
        CallbackRegistry.addCallback(AdapterManager.ADAPTER_STATE_COUNTER, callback);

        // Called after the callbacks are registered, so states it publishes reach this activity.
        AdapterManager.getInstance().publishAdapterStates();

        // Only on a fresh start. After recreation the fragment manager restores whatever fragment
        // was shown.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, new SplashFragment(), "splashscreen")
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes all three callbacks so the registry no longer holds this destroyed activity.
        CallbackRegistry.removeCallback(SPLASH_MIN_ELAPSED, callback);
        CallbackRegistry.removeCallback(AdapterManager.ADAPTER_CONFIG_RECEIVED, callback);
        CallbackRegistry.removeCallback(AdapterManager.ADAPTER_STATE_COUNTER, callback);
        super.onDestroy();
    }
}
