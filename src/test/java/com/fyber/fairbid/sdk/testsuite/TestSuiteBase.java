/*
 * Shared fixture for the mediation test-suite tests under Robolectric. Before each test it resets
 * the library's singletons and static flags and starts a stub server from the stubs config; after
 * each test it stops that server. Tests call start to begin the library for app 100001, then open
 * to launch TestSuiteActivity, which is kept in host for the view lookups that follow; openList
 * does both and waits for the network list. Waiting polls a condition while advancing the main
 * looper's clock. rows flattens a list's adapter into one text line per row, so a test can check a
 * whole list against one string.
 */
package com.fyber.fairbid.sdk.testsuite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterManager;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;
import com.fyber.fairbid.sdk.testsuite.placement.PlacementHolder;
import com.fyber.fairbid.sdk.testsuite.status.NetworksListFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * The library started against the stub server and the test suite opened by its Intent.
 */
public abstract class TestSuiteBase {
    /**
     * Started before each test and stopped after it; tests edit its apps JSON to change the config
     * it serves afterwards.
     */
    StubServer server;
    /**
     * Set only by open, and every view helper reads from it, so calling those helpers before open
     * throws a NullPointerException.
     */
    Activity host;

    @Before
    public void startServer() throws Exception {
        // These statics would otherwise keep the previous test's manager, adapters, callbacks and
        // received-config flag.
        MediationManager.instance = null;
        AdapterManager.instance = null;
        CallbackRegistry.callbacks.clear();
        TestSuiteActivity.configReceived = false;
        // The path is relative, so it resolves against the working directory the tests run in.
        server = StubServer.start(new File("stubs/server/config.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    JSONArray configuredNetworks() throws Exception {
        // org.json returns the stored array itself, so removing entries from it changes what the
        // server answers on its next config request.
        return server.apps.getJSONObject("100001").getJSONArray("networks");
    }

    void start() {
        // The library is started from a throwaway plain Activity, separate from the suite activity
        // opened later.
        FairBid.start("100001", Robolectric.buildActivity(Activity.class).setup().get());
    }

    Activity open() {
        // Opens the suite with an explicit Intent, as an app would launch it, and records the
        // activity as host.
        return host = Robolectric.buildActivity(TestSuiteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestSuiteActivity.class)).setup().get();
    }

    void openList() throws Exception {
        start();
        open();
        // The list fragment can exist before its adapter is filled, so the wait also requires more
        // than one row; the trailing hint section counts as one row.
        waitFor(() -> host.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof NetworksListFragment
                && networks().getCount() > 1);
    }

    /** Opens a network's detail from its row, once it shows the given number of rows. */
    ListView openDetail(String network, int rows) throws Exception {
        // Each line of rows' text is one adapter position, so line index i is also the item
        // position clicked.
        String[] lines = rows(networks()).split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(network + ":")) {
                // With a null view, position i is passed as both position and id to the list's
                // item click listener.
                networks().performItemClick(null, i, i);
            }
        }
        // Detail rows arrive asynchronously; waiting for at least rows entries keeps the caller
        // from reading a half-filled list.
        waitFor(() -> detail() != null && detail().getCount() >= rows);
        return detail();
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 50 ms looper time plus 10 ms real sleep, so about 25 s of looper
        // time and 5 s of wall time; the real sleep gives work on other threads time to post its
        // results.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition met in the last round
        // still passes.
        if (!condition.call()) {
            fail("timed out");
        }
    }

    String text(int id) {
        // Throws if id is not a TextView in host's current layout.
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    ListView networks() {
        return host.findViewById(R.id.networks_list);
    }

    ListView detail() {
        return host.findViewById(R.id.network_status_info_list);
    }

    /** A new row view of the placement, bound to its holder when actions are shown. */
    static View row(ListView list, String placementId) {
        // getView with a null convertView inflates a fresh row each time, so the view returned is
        // not the one on screen.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PlacementHolder && ((PlacementHolder) item).placement.placementId.equals(placementId)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // An unknown placement id fails the test, with that id as the message.
        throw new AssertionError(placementId);
    }

    static PlacementHolder holder(ListView list, String placementId) {
        // Null when the row carries no holder tag, which per row's doc is the case when actions
        // are hidden.
        return (PlacementHolder) row(list, placementId).getTag(R.id.fb_ts_traditional_placement_holder_key);
    }

    /** One line a row: a section's title after '#', else its first and second line. */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Section headers are bare TextViews, marked with '#' so they can be told apart from
            // rows.
            if (row instanceof TextView) {
                sb.append('#').append(((TextView) row).getText());
            } else if (row.findViewById(R.id.text_first_line) != null) {
                sb.append(line(row, R.id.text_first_line)).append(": ").append(line(row, R.id.text_second_line));
            } else {
                sb.append(line(row, R.id.placement_name)).append(": ").append(line(row, R.id.placement_type));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String line(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden lines read as empty, so a status row without a second line gives "title: ";
        // newlines become '|' so each row stays on one line.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString().replace('\n', '|') : "";
    }
}
