package com.fyber.fairbid.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.fairbid.internal.ActivityDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FairBidProxyActivityTest {

    @Test
    public void startsParentForResultAndHandsEventsToDelegate() {
        final List<String> events = new ArrayList<>();
        FairBidProxyActivity.delegate = new ActivityDelegate() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                events.add("create");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("answer"));
            }

            @Override
            public void onBackPressed() {
                events.add("back");
            }
        };
        Intent parent = new Intent("com.example.PICK");
        Intent intent = new Intent().putExtra("parent_intent", parent).putExtra("parent_request_code", 42);

        ActivityController<FairBidProxyActivity> controller =
                Robolectric.buildActivity(FairBidProxyActivity.class, intent).create();
        FairBidProxyActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals("com.example.PICK", started.intent.getAction());
        assertEquals(42, started.requestCode);

        activity.onBackPressed();
        Intent data = new Intent().putExtra("answer", "yes");
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data);

        assertEquals("[create, back, result 42 -1 yes]", events.toString());
        assertNull(FairBidProxyActivity.delegate);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
