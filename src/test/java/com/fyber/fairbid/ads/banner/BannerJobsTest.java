/*
 * Robolectric tests of banner show, hide and destroy through BannerRegistry. Each test runs
 * against a fresh MediationManager started with a stub config server. setUp records listener
 * callbacks as strings such as "load 200003" and counts banner events from the event hub. Tests
 * then wait for events with expect, poll background work with waitFor, and run pending main-thread
 * work with idle. tearDown destroys the banner and resets the static manager and framework, so the
 * next test starts from nothing.
 */
package com.fyber.fairbid.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.container.BannerRegistry;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.MediationSettings;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.handler.LTVProviderHandler;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Banners shown, hidden and destroyed through BannerRegistry, from FairBid.start with the stub
 * config server and the AdMob stand-in (placement 200003 fills, 200006 fails).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BannerJobsTest {
    private static final int BANNER = 200003;
    private static final int FAILING = 200006;

    private StubServer server;
    private Activity activity;
    /**
     * A concurrent list, because listener callbacks may arrive on other threads while the test
     * thread polls it and removes entries.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Counts banner hub events of kind 0. The tests expect one per fresh load, for example 2 after
     * a banner has been loaded twice and 1 after a hide and reshow.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Last failure passed to onError. Only the failing-placement test reads it.
     */
    private RequestFailure failure;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(new File("stubs/server/config.json"));
        // Cleared before start so that no manager from an earlier test carries over.
        MediationManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FairBid.start("100001", activity);
        final MediationManager manager = MediationManager.getInstance();
        manager.bannerEventListener.listener.set(new BannerListener() {
            @Override
            public void onError(String placementId, BannerError error) {
                failure = error.getFailure();
                events.add("error " + placementId);
            }

            @Override
            public void onLoad(String placementId) {
                events.add("load " + placementId);
            }

            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                events.add("show " + placementId + " " + impressionData.getDemandSource());
            }

            @Override
            public void onClick(String placementId) {
                events.add("click " + placementId);
            }
        });
        // Using Runnable::run as the executor delivers hub events on the posting thread, so the
        // count is already updated when the post returns.
        manager.eventHub.addListener(event -> {
            if (event.getKind() == 0 && event.adType == Constants.AdType.BANNER) {
                requests.incrementAndGet();
            }
        }, Runnable::run);
        // Banners are shown only after the LTV handler is ready.
        // destroyBeforeAnyLoadStillUnregisters undoes this on purpose so that no load starts.
        waitFor(() -> manager.ltvProviderHandler.isInitialized());
    }

    @After
    public void tearDown() {
        // Destroys whatever banner the test left, then idles so the removal runs before the
        // manager is dropped.
        BannerRegistry.destroyBanner(BANNER);
        idle();
        // framework is static and one test sets it to unity3d, so it must be reset for the tests
        // after it.
        MediationSettings.framework = null;
        MediationManager.instance = null;
        server.stop();
    }

    @Test
    public void showsAtTheBottomThenOtherOptionsReplaceItAtTheTop() {
        // Default options put the banner at the bottom, centred horizontally, with the ad view at
        // the AdMob BANNER size in pixels.
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        BannerAdView bottom = shownBanner();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        View ad = bottom.getChildAt(0);
        assertTrue(ad.isShown());
        assertEquals(AdSize.BANNER.getWidthInPixels(activity), ad.getWidth());
        assertEquals(AdSize.BANNER.getHeightInPixels(activity), ad.getHeight());

        BannerOptions top = new BannerOptions();
        top.internalOptions.setGravity(Gravity.TOP);
        // Showing with different options does not move the old banner. It loads a new one,
        // detaches and destroys the old view, and counts a second request.
        BannerRegistry.showBanner(BANNER, top, activity);
        expect("load 200003", "show 200003 AdMob");
        BannerAdView topBanner = shownBanner();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) topBanner.getLayoutParams()).gravity);
        assertNull(bottom.getParent());
        assertTrue(bottom.destroyed.get());
        assertEquals(2, requests.get());
    }

    @Test
    public void showsInsideAViewGroupOfTheLayout() {
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        BannerOptions options = new BannerOptions();
        // With a container set, the banner is added to that view instead of to the activity's
        // content.
        options.internalOptions.setContainer(slot);
        BannerRegistry.showBanner(BANNER, options, activity);
        expect("load 200003", "show 200003 AdMob");
        BannerAdView banner = (BannerAdView) slot.getChildAt(0);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void showsInAPopupForUnityBuilds() {
        // With framework set to unity3d, the banner shows in a popup window and is not added to
        // the content view.
        MediationSettings.framework = "unity3d";
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        BannerAdView banner = (BannerAdView) popup.getContentView();
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertFalse(content().getChildAt(content().getChildCount() - 1) instanceof BannerAdView);

        // The popup closes once the main looper has run the hide.
        BannerRegistry.hideBanner(BANNER);
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aClickOnTheBannerIsReported() {
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        // The click goes to the network's ad view inside the wrapper, and it must still reach the
        // listener as a click for the placement.
        shownBanner().getChildAt(0).performClick();
        expect("click 200003");
    }

    @Test
    public void aPlacementWhoseNetworksAllFailGivesAnError() {
        BannerRegistry.showBanner(FAILING, new BannerOptions(), activity);
        expect("error 200006");
        // The failing placement reports CONFIGURATION_ERROR. Any banner view added for it must
        // then leave the content, which can happen later, so the test polls.
        assertEquals(RequestFailure.CONFIGURATION_ERROR, failure);
        waitFor(() -> !(content().getChildAt(content().getChildCount() - 1) instanceof BannerAdView));
    }

    @Test
    public void hideKeepsTheBannerAndShowPutsItBackWithoutARequest() {
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        BannerAdView banner = shownBanner();
        View adView = banner.getChildAt(0);

        // Hide detaches the banner but keeps it. The next show with the same options reattaches
        // the same wrapper and ad view, with no new request and no listener event.
        BannerRegistry.hideBanner(BANNER);
        idle();
        assertNull(banner.getParent());

        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        idle();
        assertSame(banner, shownBanner());
        assertSame(adView, banner.getChildAt(0));
        assertEquals(1, requests.get());
        assertTrue(events.isEmpty());
    }

    @Test
    public void destroyRemovesAndReleasesAndALaterShowStartsAfresh() {
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        BannerAdView banner = shownBanner();
        AdView adView = (AdView) banner.getChildAt(0);

        // Destroy detaches and empties the wrapper and clears the ad view's click listener. A
        // later show builds a new banner and counts a second request.
        BannerRegistry.destroyBanner(BANNER);
        idle();
        assertNull(banner.getParent());
        assertEquals(0, banner.getChildCount());
        assertFalse(adView.hasOnClickListeners());

        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        assertNotEquals(banner, shownBanner());
        assertEquals(2, requests.get());
    }

    @Test
    public void rulesOfShowHideAndDestroy() {
        // Hiding twice removes once; showing twice attaches once.
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        BannerAdView banner = shownBanner();
        BannerRegistry.hideBanner(BANNER);
        BannerRegistry.hideBanner(BANNER);
        idle();
        assertNull(banner.getParent());
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        idle();
        // bannersIn counts wrappers in the content, so 1 shows the second show did not attach
        // another.
        assertEquals(1, bannersIn(content()));

        // Destroyed while it loads: it is taken down once loaded, and its view never shows.
        BannerRegistry.destroyBanner(BANNER);
        // Idling lets the destroy finish, so the show below starts a fresh load.
        idle();
        BannerOptions top = new BannerOptions();
        top.internalOptions.setGravity(Gravity.TOP);
        // Options differ from the earlier show. After idling, the new wrapper is already attached
        // while its load is still running.
        BannerRegistry.showBanner(BANNER, top, activity);
        idle();
        BannerAdView loading = shownBanner();
        BannerRegistry.destroyBanner(BANNER);
        // The load and show events still reach the listener. The test then polls until the wrapper
        // has been removed.
        expect("load 200003", "show 200003 AdMob");
        waitFor(() -> loading.getParent() == null);
        assertEquals(0, loading.getChildCount());
        assertTrue(loading.destroyed.get());

        // Shown again with the same options while its destroy is pending: a new banner shows, and
        // the pending removal leaves it registered, so hide still reaches it.
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        BannerAdView destroyed = shownBanner();
        BannerRegistry.destroyBanner(BANNER);
        // This show comes before the pending destroy has run.
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        expect("load 200003", "show 200003 AdMob");
        waitFor(() -> destroyed.destroyed.get());
        BannerAdView again = shownBanner();
        BannerRegistry.hideBanner(BANNER);
        idle();
        assertNull(again.getParent());
    }

    @Test
    public void destroyBeforeAnyLoadStillUnregisters() throws Exception {
        // Reflection sets the handler back to uninitialized, so the show below never reaches a
        // load and the request count stays 0.
        Field initialized = LTVProviderHandler.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(MediationManager.getInstance().ltvProviderHandler, false);
        BannerRegistry.showBanner(BANNER, new BannerOptions(), activity);
        idle();
        BannerRegistry.destroyBanner(BANNER);
        // Polls the registry's static banners map until the destroy has removed the entry, even
        // though no load ever began.
        Field banners = BannerRegistry.class.getDeclaredField("banners");
        banners.setAccessible(true);
        waitFor(() -> {
            try {
                return ((Map<?, ?>) banners.get(null)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, requests.get());
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private static int bannersIn(ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            count += group.getChildAt(i) instanceof BannerAdView ? 1 : 0;
        }
        return count;
    }

    private BannerAdView shownBanner() {
        ViewGroup content = content();
        // Fails unless exactly one banner wrapper is in the content, and takes the last child to
        // be that wrapper.
        assertEquals(1, bannersIn(content));
        BannerAdView banner = (BannerAdView) content.getChildAt(content.getChildCount() - 1);
        return banner;
    }

    private static void idle() {
        // Runs every task queued on the main looper. Robolectric's paused looper does not run them
        // by itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds, idling the main looper between 10 ms sleeps so background
        // work can post back. It idles once more after success so that follow-up tasks run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Waits for the listener to hear these events (in any order) and takes them off the list.
     */
    private void expect(String... expected) {
        for (String event : expected) {
            waitFor(() -> events.contains(event));
            // Removes only the first matching entry, so two identical events need two expected
            // strings.
            events.remove(event);
        }
    }
}
