/*
 * Runs the app under Robolectric against the stub server and prints what it shows as that changes:
 * screen texts, dialogs, toasts, started activities and the last script sent to the page. By
 * default it resolves the launcher from the package manager and follows the activity the launcher
 * starts into WebActivity. It then feeds each entry of the page property to the web view's message
 * handler and runs the app for three seconds after each one. With start=testsuite it instead
 * starts the library and opens the test suite. run polls in 100 ms steps and prints only when a
 * snapshot differs from the previous one, which is kept in shown.
 */
package com.web.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.sdk.testsuite.TestSuiteActivity;
import com.web.base.ui.WebActivity;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Starts the app under Robolectric, as Android would from the manifest's launcher, against the stub
 * server, and prints what it shows and what the page is answered. Run by the README's start command:
 * -Dstart=testsuite opens the mediation test suite instead; -Dpage='[{"method":..,"data":..},..]'
 * plays the page's bridge calls in order (no JavaScript runs here).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The last printed snapshot; starting empty means the first snapshot is printed.
     */
    private String shown = "";

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server/config.json"));
        // The finally stops the server even when a step throws, so it does not outlive the run.
        try {
            if ("testsuite".equals(System.getProperty("start"))) {
                FairBid.start("100001", Robolectric.buildActivity(Activity.class).setup().get());
                Activity host = Robolectric.buildActivity(TestSuiteActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), TestSuiteActivity.class)).setup().get();
                run(host, 10);
            } else {
                // Asks the package manager for the launch Intent, as a home screen would, rather
                // than naming the launcher class.
                Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                Activity launcher = Robolectric.buildActivity(
                        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
                // The launcher's next started Intent is the one that opens WebActivity.
                WebActivity web = Robolectric.buildActivity(WebActivity.class,
                        shadowOf(launcher).getNextStartedActivity()).setup().get();
                System.out.println("loaded: " + shadowOf(web.webView).getLastLoadedUrl());
                run(web, 1);
                JSONArray calls = new JSONArray(System.getProperty("page", "[]"));
                for (int i = 0; i < calls.length(); i++) {
                    // Call i gets callbackId page_i and its wrapper cb_i, so the printed replies
                    // can be matched to their calls.
                    JSONObject call = calls.getJSONObject(i).put("callbackId", "page_" + i);
                    System.out.println("page calls: " + call);
                    // Wraps the call the way the page's bridge sends it: an empty handler name
                    // with the call as data.
                    web.webView.onMessage(new JSONObject().put("handlerName", "").put("callbackId", "cb_" + i)
                            .put("data", call).toString());
                    run(web, 3);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the app run for some seconds, printing what it shows as it changes. */
    private void run(Activity activity, int seconds) throws Exception {
        // seconds*10 rounds of 100 ms looper time and 100 ms real sleep, so one second is 10
        // rounds.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            StringBuilder now = new StringBuilder();
            if (activity instanceof WebActivity) {
                now.append("to page: ").append(shadowOf(((WebActivity) activity).webView).getLastEvaluatedJavascript());
            }
            // Drains every activity started since the last round and prints each one once.
            for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("opens: " + opened);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                now.append("\ndialog: ").append(texts(dialog.getWindow().getDecorView()));
            }
            now.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast())
                    .append("\nscreen: ").append(texts(activity.getWindow().getDecorView()));
            // Printing only on change keeps the output to one block per visible change.
            if (!now.toString().equals(shown)) {
                System.out.println(shown = now.toString());
            }
        }
    }

    private static String texts(View view) {
        // A view that is not visible contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends with " | " so the texts of neighbouring views stay apart.
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
