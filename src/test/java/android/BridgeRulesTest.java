/*
 * Robolectric tests of the web bridge and the pay page. call sends one JSON request through
 * BridgeDispatcher.handler and parses the last reply that the handler passed back. The pay test
 * feeds a return URL to the pay page's WebViewClient and checks the activity result.
 */
package android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.web.base.ui.PayActivity;
import com.web.base.ui.WebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BridgeRulesTest {
    /**
     * Keeps every reply from every call; call reads only the newest.
     */
    private final List<Object> replies = new ArrayList<>();

    private JSONObject call(BridgeDispatcher bridge, String method, JSONObject data) throws Exception {
        bridge.handler(new JSONObject().put("method", method).put("callbackId", "c").put("data", data), replies::add);
        // Takes the newest reply as a JSON string. If the handler never replied, the list is empty
        // and get throws.
        return new JSONObject((String) replies.get(replies.size() - 1));
    }

    @Test
    public void unknownNameGetsErrorAndStorageRoundTrips() throws Exception {
        BridgeDispatcher bridge = new BridgeDispatcher(Robolectric.buildActivity(WebActivity.class).setup().get());

        JSONObject unknown = call(bridge, "NoSuchMethod", null);
        assertFalse(unknown.getBoolean("success"));
        assertEquals("c", unknown.getString("callbackId"));
        // An unknown method name gets a failure reply with code -2 that still echoes the
        // callbackId c.
        assertEquals(-2, unknown.getInt("code"));

        // A value stored under the key used here comes back unchanged. After removeStorage, the
        // same key reads as an empty string rather than missing.
        call(bridge, "SetStorage", new JSONObject().put("", "{\"user\":1}"));
        assertEquals("{\"user\":1}", call(bridge, "GetStorage", null).getJSONObject("data").getString(""));
        call(bridge, "removeStorage", null);
        assertEquals("", call(bridge, "GetStorage", null).getJSONObject("data").getString(""));
    }

    @Test
    public void payReturnUrlGivesResultMapOfQueryLists() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()).setup().get();
        WebViewClient client = shadowOf(pay.webView).getWebViewClient();
        // Repeated query keys collect in order: status=done&status=ok becomes the list [done, ok],
        // and code=3 becomes [3]. The result code is 100.
        client.shouldOverrideUrlLoading(pay.webView, "https://pay.example/return?status=done&status=ok&code=3");

        assertEquals(100, shadowOf(pay).getResultCode());
        HashMap<?, ?> result = (HashMap<?, ?>) shadowOf(pay).getResultIntent().getSerializableExtra("");
        assertEquals(Arrays.asList("done", "ok"), result.get("status"));
        assertEquals(Arrays.asList("3"), result.get("code"));
    }
}
