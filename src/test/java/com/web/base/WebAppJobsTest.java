/*
 * Jobs of the web app shell under Robolectric at API 35: the launcher forwards to WebActivity,
 * which loads the home page and talks to the page through a JSON message bridge. Tests play the
 * page's side with page, which wraps a method call the way the bridge delivers it, runs the looper
 * and reads back the last script the app evaluated. lastToPage parses the JSON argument out of
 * that script. The tests cover loading and retry, back handling, info and intent calls, the common
 * web view dialog, cookies, web payment with its result, billing without web pay, and ads started
 * by InitializeConfig.
 */
package com.web.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.AppCore;
import android.FairBidAdManager;
import android.TapjoyPlacementListener;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;
import com.web.base.ui.PayActivity;
import com.web.base.ui.WebActivity;

import java.io.File;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebAppJobsTest {
    /**
     * The home URL that WebActivity is expected to load from the remote config.
     */
    private static final String HOME = "http://localhost:8080/";
    private WebActivity activity;
    /**
     * Counts page calls within a test, so each call gets fresh ids c<n> and page_cb_<n>.
     */
    private int calls;

    /** The launcher opens WebActivity. */
    @Before
    public void launch() {
        // setup drives the splash through create, start and resume; during that it starts
        // WebActivity and finishes itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        activity = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // Runs the work posted during setup, including the first message to the page that a test
        // reads later.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms real sleep, about 10 s, running due looper tasks after each;
        // the final recheck lets a success in the last round count.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        return condition.getAsBoolean();
    }

    @After
    public void stopAds() {
        // Clears the mediation singleton so ads started by one test do not carry into the next.
        MediationManager.instance = null;
    }

    /** The last message the app sent to the page. */
    private JSONObject lastToPage() throws Exception {
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The message is the argument of a function call in the script, so the text between the
        // first '(' and the last ')' is the JSON: f({...}) gives {...}.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    /** The page calls a bridge method; returns the reply it gets, or null if none came. */
    private JSONObject page(String method, JSONObject data, JSONObject extra) throws Exception {
        // Read before the call, so an unchanged last script means the app sent no reply.
        String before = shadowOf(activity.webView).getLastEvaluatedJavascript();
        String id = "page_cb_" + (++calls);
        JSONObject call = new JSONObject().put("method", method).put("callbackId", "c" + calls)
                .put("data", data).put("extra", extra);
        activity.webView.onMessage(new JSONObject().put("handlerName", "").put("callbackId", id)
                .put("data", call).toString());
        idle();
        // When before is null the check is skipped, and the last script is parsed as a reply.
        if (before != null && before.equals(shadowOf(activity.webView).getLastEvaluatedJavascript())) {
            return null;
        }
        JSONObject message = lastToPage();
        // responseId answers the bridge wrapper's id and callbackId answers the call's own id;
        // both must match this call.
        assertEquals(id, message.getString("responseId"));
        JSONObject reply = new JSONObject(message.getString("responseData"));
        assertEquals("c" + calls, reply.getString("callbackId"));
        return reply;
    }

    private static JSONObject value(String v) throws Exception {
        // Puts the single argument under an empty key, where the bridge calls here read it.
        return new JSONObject().put("", v);
    }

    @Test
    public void startShowsHomeAndRetriesAfterLoadError() throws Exception {
        assertEquals(HOME, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.retryView.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        // Launch already sent the page an onEvent message.
        JSONObject created = lastToPage();
        assertEquals("onEvent", created.getString("handlerName"));
        assertEquals("", new JSONObject(created.getString("data")).getString("event"));

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Finishing the page load hides the loading view and marks the activity initialized; a
        // later load error shows the retry view and an alert.
        client.onPageFinished(activity.webView, HOME);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertTrue(activity.isInitialized);
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        assertEquals(View.VISIBLE, activity.retryView.getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Loading another URL first shows that retry reloads the home URL, not the current page.
        activity.webView.loadUrl("about:blank");
        activity.retryView.performClick();
        assertEquals(View.GONE, activity.retryView.getVisibility());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(HOME, shadowOf(activity.webView).getLastLoadedUrl());

        // Without a remote config the default home page is loaded.
        AppCore.Holder.instance.config = null;
        // Built without an Intent and without a config, the activity loads its homeUrl field.
        WebActivity noConfig = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals(noConfig.homeUrl, shadowOf(noConfig.webView).getLastLoadedUrl());
    }

    @Test
    public void backTellsPageThenSecondPressFinishes() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        // The first back press goes to the page as a back event and shows a toast without
        // finishing; the second press finishes.
        activity.onBackPressed();
        assertEquals("back", new JSONObject(lastToPage().getString("data")).getString("event"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoCallsAnswerWithTheirData() throws Exception {
        JSONObject device = page("GetDeviceInfo", new JSONObject(), null);
        assertTrue(device.getBoolean("success"));
        // every key is a hidden "" string, so the last value written stands: the app name
        assertEquals("Web Base", device.getJSONObject("data").getString(""));
        JSONObject config = page("GetConfigInfo", new JSONObject(), null);
        // The config info holds a seven-entry array under the empty key.
        assertEquals(7, config.getJSONObject("data").getJSONArray("").length());
        assertEquals(0, page("GetSKProducts", null, null).getJSONObject("data").length());

        // InitializeConfig sets the user id from its argument.
        JSONObject init = page("InitializeConfig", value("user-1"), null);
        assertTrue(init.getBoolean("success"));
        assertEquals("user-1", AppCore.Holder.instance.getUserId());

        String hash = page("HmacHashData", value("secret"), null).getJSONObject("data").getString("");
        // Compared against a fixed 64-character hex string, so any change to the hashing changes
        // this result.
        assertEquals("210d3d27605d0ee737952294265400a7cba109746afacd84b9cb0139bf6b7e3a", hash);
    }

    @Test
    public void intentCallsStartWhatTheyName() throws Exception {
        // These two intent calls send no reply; the started Intents are read from the shadow in
        // the order they were started.
        assertNull(page("OpenAppStore", null, null));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        assertNull(page("OpenShare", new JSONObject(), null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // OpenShare starts a chooser that wraps an ACTION_SEND intent carrying the package name as
        // text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // OpenUrl and SendEmail do reply with success, unlike the two calls above.
        assertTrue(page("OpenUrl", value("https://example.com/a"), null).getBoolean("success"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        assertTrue(page("SendEmail", value("a@example.com"), null).getBoolean("success"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@example.com", mail.getDataString());
    }

    @Test
    public void commonWebViewShowsDialogOrRejectsEmptyUrl() throws Exception {
        // A non-empty URL opens a dialog fragment, found under the empty tag, and sends no reply.
        assertNull(page("ShowCommonWebView", value("https://example.com/terms"), null));
        assertNotNull(activity.getFragmentManager().findFragmentByTag(""));

        JSONObject error = page("ShowCommonWebView", value(""), null);
        assertFalse(error.getBoolean("success"));
        // An empty URL is rejected with code -2.
        assertEquals(-2, error.getInt("code"));
    }

    @Test
    public void cookiesAreReadAndCleared() throws Exception {
        CookieManager.getInstance().setCookie("https://example.com", "sid=42");
        JSONObject url = new JSONObject().put("url", "https://example.com");
        assertEquals("sid=42", page("GetCookiesForUrl", url, null).getJSONObject("data").getString("cookies"));
        // ClearCookiesForUrl, called here without data, still leaves no cookie for the URL.
        assertTrue(page("ClearCookiesForUrl", null, null).getBoolean("success"));
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
    }

    @Test
    public void webPayOpensPayPageAndAnswersItsResult() throws Exception {
        // The product id goes in extra, not data; the call itself gets no reply.
        assertNull(page("PurchaseByPaypal", null, value("gems_100")));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The pay page is started for a result under request code 4.
        assertEquals(4, started.requestCode);
        Intent pay = started.intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        WebView payView = payActivity.webView;
        WebViewClient payClient = shadowOf(payView).getWebViewClient();
        // A load error on the pay page shows an alert with two buttons; its positive button
        // retries, which shows the progress bar.
        payClient.onReceivedError(payView, WebViewClient.ERROR_CONNECT, "down", "x");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error.getButton(DialogInterface.BUTTON_NEGATIVE));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, payActivity.progressBar.getVisibility());

        // Navigating to the return URL is intercepted, and the pay page finishes with result code
        // 100.
        assertTrue(payClient.shouldOverrideUrlLoading(payView, "https://pay.example/return?=7"));
        assertTrue(payActivity.isFinishing());
        assertEquals(100, shadowOf(payActivity).getResultCode());
        // Handing that result back to WebActivity answers the pending call with code 7, the return
        // URL's parameter, and shows an alert.
        activity.onActivityResult(4, 100, shadowOf(payActivity).getResultIntent());
        JSONObject reply = new JSONObject(lastToPage().getString("responseData"));
        assertEquals(7, reply.getJSONObject("data").getInt("code"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void billingWithoutWebPayEndsUnpaid() throws Exception {
        // With web pay off in the config, the purchase starts no activity and leaves the payment
        // manager's b flag false.
        AppCore.Holder.instance.config.useWebPay = false;
        assertNull(page("PurchaseByPaypal", null, value("gems_100")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.paymentManager.b);
    }

    @Test
    public void adsStartAfterInitializeConfigThenShowOrRequest() throws Exception {
        // This test runs its own stub server, because the ad library fetches its config from it
        // once InitializeConfig has run.
        StubServer server = StubServer.start(new File("stubs/server/config.json"));
        try {
            assertNull(activity.adManager);
            page("InitializeConfig", value("user-1"), null);
            assertNotNull(activity.adManager);
            assertNotNull(MediationManager.getInstance());
            // Waits until the server has seen the config request before any ad checks.
            assertTrue(await(() -> !server.requestsTo(StubServer.CONFIG_PATH).isEmpty()));

            // ShowAd: the interstitial is shown once ready
            assertTrue(await(() -> activity.adManager.interstitialHelper.isReady()));
            assertTrue(page("ShowAd", value(""), null).getBoolean("success"));
            // Showing the interstitial uses up the fill for placement 200002.
            assertFalse(MediationManager.getInstance().isAvailable(Constants.AdType.INTERSTITIAL, 200002));

            // TapjoyPlacement: no placement yet -> requested again; a placement with content -> shown
            int toasts = ShadowToast.shownToastCount();
            // Without a placement the call shows a toast and requests one again, sending no reply.
            assertNull(page("TapjoyPlacement", null, null));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            // Connecting and requesting content by hand gives a placement with content ready; the
            // next call shows it, leaving no content ready.
            Tapjoy.connect(activity, "tapjoy-key-100001", new Hashtable<String, Object>(), (FairBidAdManager) activity.adManager);
            TJPlacement placement = Tapjoy.getPlacement("offerwall", new TapjoyPlacementListener(activity.adManager));
            placement.requestContent();
            idle();
            assertTrue(placement.isContentReady());
            page("TapjoyPlacement", null, null);
            assertFalse(placement.isContentReady());
        } finally {
            server.stop();
        }
    }
}
