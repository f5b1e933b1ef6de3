/*
 * End-to-end jobs of the mediation test suite, each run against the stub server through the shared
 * fixture. They cover the splash screen's timed progress and close button, the network list with
 * every configured network ready, and a network's detail with its status rows, placements and way
 * back. They also cover requesting and showing placements, and the refresh of list and detail when
 * the served config changes. Assertions compare exact UI strings and the flattened text that rows
 * produces.
 */
package com.fyber.fairbid.sdk.testsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.placement.BannerPlacementHolder;
import com.fyber.fairbid.sdk.testsuite.placement.FullScreenPlacementHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteJobsTest extends TestSuiteBase {

    @Test
    public void splashShowsProgressAndCloseAfterMinimumTimeAndLongerWaitText() throws Exception {
        // With the server stopped the config never arrives, so the splash stays up long enough to
        // reach its slow-fetch message.
        server.stop();
        start();
        open();
        // The version label is filled at once, before any config arrives.
        assertEquals("SDK 2.3.0", text(R.id.sdk_version));
        assertEquals(View.INVISIBLE, host.findViewById(R.id.close).getVisibility());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.progress_group).getVisibility());

        // Close and progress are hidden at first and shown by 1500 ms of looper time; the later
        // 6500 ms, 8000 ms in total, reaches the longer-wait text.
        idle(1500);
        assertEquals(View.VISIBLE, host.findViewById(R.id.close).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.progress_group).getVisibility());
        assertEquals("Fetching configuration…", text(R.id.progress_message));
        idle(6500);
        assertEquals("Fetching the configuration is taking longer than usual…", text(R.id.progress_message));

        host.findViewById(R.id.close).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void networksListShowsEveryNetworkOfTheConfigReady() throws Exception {
        openList();
        assertEquals("All good", text(R.id.status_display));
        assertEquals("All networks are correctly integrated.", text(R.id.status_mediation_summary));
        // Every network of the config, in alphabetical order, followed by the hint section as the
        // last row.
        assertEquals("AdColony: Ready\nAdMob: Ready\nAppLovin: Ready\nChartboost: Ready\nIronSource: Ready\n"
                + "Tapjoy: Ready\nUnity Ads: Ready\nVungle: Ready\n#Tap a network to see its details.\n", rows(networks()));

        host.findViewById(R.id.close).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void networkDetailShowsStatusRowsAndPlacementsAndGoesBack() throws Exception {
        openList();
        // 8 rows are the status header, five status rows, the placements header and the first
        // placement.
        ListView detail = openDetail("AdMob", 8);
        assertEquals("AdMob", text(R.id.network_name));
        String rows = rows(detail);
        // Activity and permission rows have no visible second line, so they read "title: ".
        assertTrue(rows, rows.startsWith("#Integration status\n"
                + "Configured on the dashboard: Changes on the dashboard can take a while to arrive.\n"
                + "Credentials found: App ID: ca-app-pub-100001~1\n"
                + "SDK integrated: 12451000\n"
                + "All activities declared: \n"
                + "All permissions declared: \n"
                + "#Mediation placements\n"));
        assertTrue(rows, rows.contains("ca-app-pub-100001/200002: Interstitial\n"));
        assertTrue(rows, rows.contains("ca-app-pub-100001/200003: Banner\n"));

        // Back replaces the detail; once the posted fragment change runs, the detail list is gone
        // from the view tree and the network list is shown again.
        host.findViewById(R.id.back).performClick();
        idle(100);
        assertNull(detail());
        assertTrue(networks().isShown());
    }

    @Test
    public void requestAndShowPlacementsThroughTheController() throws Exception {
        openList();
        ListView detail = openDetail("AdMob", 8);
        FullScreenPlacementHolder interstitial = (FullScreenPlacementHolder) holder(detail, "ca-app-pub-100001/200002");
        // The request shows a spinner until the fetch result arrives on the main looper.
        interstitial.requestButton.performClick();
        assertEquals(View.VISIBLE, interstitial.requestProgress.getVisibility());
        waitFor(() -> interstitial.fetchResult != null);
        assertTrue(interstitial.fetchResult.success);
        assertEquals(View.INVISIBLE, interstitial.requestProgress.getVisibility());
        // Once a fill is available, the show button switches to the default background.
        assertEquals(R.drawable.fb_ts_button_background_default,
                shadowOf(interstitial.showButton.getBackground()).getCreatedFromResId());

        // Showing consumes the fill and clears fetchResult, so a second show through the same
        // controller answers NOT_READY.
        interstitial.showButton.performClick();
        assertNull(interstitial.fetchResult);
        SettableFuture<DisplayResult> again = interstitial.controller.showPlacement("ca-app-pub-100001/200002")
                .displayEventStream.getFirstEventFuture();
        waitFor(again::isDone);
        assertSame("the fill was shown", DisplayResult.NOT_READY, again.get());

        host.findViewById(R.id.back).performClick();
        // idle(0) runs only the tasks already due, which is enough for the fragment change.
        idle(0);
        BannerPlacementHolder banner = (BannerPlacementHolder) holder(openDetail("AppLovin", 8), "applovin-banner");
        // For a banner the request alone puts the banner on screen; no show step is needed.
        banner.requestButton.performClick();
        waitFor(() -> banner.bannerShown);
        assertEquals(1, banner.bannerContainer.getChildCount());
        View shown = banner.bannerContainer.getChildAt(0);
        DisplayMetrics screen = host.getResources().getDisplayMetrics();
        // Measuring with the screen as an upper bound gives the banner's own height: 50 dp, so 50
        // px at density 1 or 150 px at density 3.
        shown.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
        assertEquals(Math.round(50 * screen.density), shown.getMeasuredHeight());
        // For banners the show button removes the banner from its container.
        banner.showButton.performClick();
        assertEquals(0, banner.bannerContainer.getChildCount());
    }

    @Test
    public void configChangeRefreshesListAndDetail() throws Exception {
        openList();
        ListView detail = openDetail("AdMob", 8);
        JSONObject app = server.apps.getJSONObject("100001");
        // Adds a new instance to the first placement's networks and drops configured network 7;
        // the waits below expect the new placement in the open detail and the dropped network
        // still listed without dashboard configuration.
        app.getJSONArray("placements").getJSONObject(0).getJSONArray("networks")
                .put(new JSONObject("{\"name\": \"admob\", \"id\": 11, \"instance_id\": \"admob-rewarded\"}"));
        configuredNetworks().remove(7);

        // Requesting the config again makes both the open detail and the list update without being
        // reopened.
        MediationManager.getInstance().mediateEndpointRequester.request();
        waitFor(() -> rows(detail).contains("admob-rewarded: Rewarded\n"));
        waitFor(() -> rows(networks()).contains("Vungle: No dashboard configuration\n"));
    }
}
