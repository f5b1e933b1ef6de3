package com.fyber.fairbid.sdk.testsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.FairBidProxyActivity;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterManager;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;
import com.fyber.fairbid.sdk.testsuite.status.NetworksListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteJobsTest {
    StubServer server;
    Activity host;

    @Before
    public void setUp() throws Exception {
        MediationManager.instance = null;
        AdapterManager.instance = null;
        CallbackRegistry.callbacks.clear();
        TestSuiteActivity.configReceived = false;
        server = StubServer.start(new File("stubs/server/config.json"));
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo adActivity = new ActivityInfo();
        adActivity.packageName = app.getPackageName();
        adActivity.name = "com.google.android.gms.ads.AdActivity";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(adActivity);
        FairBid.start("100001", Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        fail("timed out");
    }

    Activity open() {
        return host = Robolectric.buildActivity(TestSuiteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestSuiteActivity.class)).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    ListView networks() {
        return host.findViewById(R.id.networks_list);
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView) {
                sb.append('#').append(((TextView) row).getText());
            } else {
                TextView first = row.findViewById(R.id.text_first_line);
                TextView second = row.findViewById(R.id.text_second_line);
                sb.append(first != null ? first.getText() : text(row, R.id.placement_name)).append(": ")
                        .append(second != null ? second.getText() : text(row, R.id.placement_type));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void networksList() throws Exception {
        open();
        waitFor(() -> host.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof NetworksListFragment
                && networks().getAdapter().getCount() > 1);
        System.out.println(text(host.getWindow().getDecorView(), R.id.status_mediation_summary));
        System.out.println(rows(networks()));
        networks().performItemClick(null, 1, 1);
        waitFor(() -> host.findViewById(R.id.network_status_info_list) != null);
        ListView detail = host.findViewById(R.id.network_status_info_list);
        waitFor(() -> detail.getAdapter().getCount() > 6);
        System.out.println(rows(detail));
        com.fyber.fairbid.sdk.testsuite.status.NetworkDetailFragment f = (com.fyber.fairbid.sdk.testsuite.status.NetworkDetailFragment) host.getFragmentManager().findFragmentById(R.id.fragment_frame);
        for (Object o : f.mediationAdapter.placements) { com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController.PlacementInfo pi = (com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController.PlacementInfo) o; System.out.println("P[" + pi.placementId + "] " + pi.adType); }
        System.out.println("REG " + f.adapterWrapper.adapter.getConfiguration().networkRegistry.interstitialNetworks + f.adapterWrapper.adapter.getConfiguration().networkRegistry.bannerNetworks+ f.adapterWrapper.unavailablePlacements.size() + f.adapterWrapper.availablePlacements.size());
        System.out.println(f.compositeAdapter.getCount() + " " + f.mediationSection.getCount() + " " + f.statusAdapter.getCount());
        org.json.JSONObject app = server.apps.getJSONObject("100001");
        app.getJSONArray("placements").getJSONObject(0).getJSONArray("networks").put(new org.json.JSONObject("{\"name\":\"admob\",\"id\":11,\"instance_id\":\"new-rewarded\"}"));
        app.getJSONArray("networks").remove(7);
        MediationManager.getInstance().mediateEndpointRequester.request();
        Thread.sleep(1000);
        waitFor(() -> true);
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); }
        System.out.println(rows(detail));
        System.out.println(rows(networks()));
    }
}
