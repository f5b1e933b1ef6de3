/*
 * Rules of the mediation test suite, checked against the stub server. The host leaves the splash
 * only after the splash time, a received config and published adapter states, and it needs the
 * config only once while its static flag stays set. The summary counts only the networks shown in
 * the list, and status rows read differently with and without dashboard config. Placement actions
 * are hidden where a network's check fails. awaitStates drains the looper without moving its
 * clock, so the splash time can be held back while the states come in.
 */
package com.fyber.fairbid.sdk.testsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterInfo;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterManager;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;
import com.fyber.fairbid.sdk.testsuite.status.NetworksListFragment;
import com.fyber.fairbid.sdk.testsuite.status.SplashFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteRulesTest extends TestSuiteBase {

    /**
     * True once the host shows the network list rather than the splash.
     */
    boolean showsList() {
        return host.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof NetworksListFragment;
    }

    /** Delivers what is due now, without letting the splash time pass, until the states are published. */
    void awaitStates() throws Exception {
        TestSuiteActivity suite = (TestSuiteActivity) host;
        // idle() runs the tasks due now without advancing the clock, unlike the base idle(millis);
        // the real sleep lets other threads post their states, for up to 500 rounds or about 5 s.
        for (int i = 0; i < 500 && !suite.statesPublished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(suite.statesPublished);
    }

    @Test
    public void hostWaitsForSplashTimeConfigAndStatesButConfigOnlyOnce() throws Exception {
        // With the server down the config never arrives on its own, so the test delivers it by
        // hand below.
        server.stop();
        start();
        open();
        awaitStates();
        idle(1500);
        // The splash time has passed and the states are in, but without the config the splash
        // stays.
        assertTrue("no config yet", host.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof SplashFragment);
        // Sends the config-received message straight to the registry's handler, as if the config
        // had arrived.
        CallbackRegistry.handler.sendEmptyMessage(AdapterManager.ADAPTER_CONFIG_RECEIVED);
        idle(0);
        assertTrue(showsList());

        // configReceived is static and still set from the first open, so the second host waits
        // only for its splash time.
        open();
        awaitStates();
        assertTrue("splash time not passed", host.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof SplashFragment);
        idle(1500);
        assertTrue("no new config needed", showsList());
    }

    @Test
    public void summaryCountsListedNetworksThatAreNotReady() throws Exception {
        openList();
        AdapterManager manager = AdapterManager.getInstance();
        // Three adapters: one ready, one enabled with credentials but without its SDK, and one
        // neither enabled nor holding credentials; only the first two are expected in the list and
        // the count.
        AdapterInfo ready = new AdapterInfo(true, "Ready one", null, 0, "1.0");
        ready.enabled = ready.credentialsAvailable = true;
        AdapterInfo noSdk = new AdapterInfo(false, "Without SDK", null, 0, "");
        noSdk.enabled = noSdk.credentialsAvailable = true;
        manager.adapterInfos.clear();
        manager.adapterInfos.add(ready);
        manager.adapterInfos.add(noSdk);
        manager.adapterInfos.add(new AdapterInfo(false, "Neither configured nor on board", null, 0, ""));
        // publishState pushes the edited adapterInfos to the UI, and idle(0) runs the posted
        // update.
        manager.publishState();
        idle(0);
        assertEquals("Issues found", text(R.id.status_display));
        // The third adapter is not listed, so the count reads 1 of 2, not 1 of 3.
        assertEquals("1 of 2 networks need attention.", text(R.id.status_mediation_summary));
        assertEquals(0xFFE53935, ((ColorDrawable) host.findViewById(R.id.status_frame).getBackground()).getColor());
        assertEquals("Ready one: Ready\nWithout SDK: SDK not integrated\n#Tap a network to see its details.\n",
                rows(networks()));

        // With only the ready adapter left, the status returns to all good.
        manager.adapterInfos.remove(noSdk);
        manager.publishState();
        idle(0);
        assertEquals("All good", text(R.id.status_display));
        assertEquals("All networks are correctly integrated.", text(R.id.status_mediation_summary));
        assertEquals(0xFF43A047, ((ColorDrawable) host.findViewById(R.id.status_frame).getBackground()).getColor());
    }

    @Test
    public void statusRowsWithAndWithoutConfigAndActionsOnlyWhenAllPass() throws Exception {
        // Before the library starts, drops configured network 7, empties network 2's credentials
        // and removes a declared activity from the package manager, so the detail views show
        // failing checks.
        configuredNetworks().remove(7);
        configuredNetworks().getJSONObject(2).put("credentials", new JSONObject());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, "com.vungle.warren.ui.VungleActivity"));
        openList();
        // Without dashboard config the detail has five status rows and no section headers, as the
        // startsWith below shows.
        ListView detail = openDetail("Vungle", 5);
        String rows = rows(detail);
        assertTrue(rows, rows.startsWith("Not configured on the dashboard: Changes on the dashboard can take a while to arrive.\n"
                + "Credentials not found: \nSDK integrated: "));
        assertTrue(rows, rows.endsWith("\nActivities missing from the manifest: \nAll permissions declared: \n"));
        View failedRow = detail.getAdapter().getView(0, null, detail);
        // The failed row's title uses the same colour value as the issues frame in the summary
        // test.
        assertEquals(0xFFE53935, ((TextView) failedRow.findViewById(R.id.text_first_line)).getCurrentTextColor());

        host.findViewById(R.id.back).performClick();
        idle(0);
        detail = openDetail("AppLovin", 8);
        // Here the placement actions are GONE, while on the third network below, where every check
        // passes, they are VISIBLE.
        assertEquals(View.GONE, row(detail, "applovin-interstitial").findViewById(R.id.placement_actions).getVisibility());

        host.findViewById(R.id.back).performClick();
        idle(0);
        detail = openDetail("AdMob", 8);
        ListAdapter adapter = detail.getAdapter();
        // Every item's view type must be below getViewTypeCount, which ListView needs in order to
        // recycle rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue("view type in range", adapter.getItemViewType(i) < adapter.getViewTypeCount());
        }
        assertEquals(View.VISIBLE, row(detail, "ca-app-pub-100001/200003").findViewById(R.id.placement_actions).getVisibility());
    }
}
