/*
 * Pushes an event to the page by calling its onEvent bridge handler with the JSON text {event,
 * data}, asking for no reply. A null WebView or a failed JSON build drops the event without
 * notice.
 */
package android;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Sends the page's lifecycle events.
 */
public final class PageEvents {
    private static final String HANDLER = "onEvent";
    /** The back-press event. */
    public static final String BACK = "back";

    private PageEvents() {
    }

    public static void send(WVJBWebView webView, String event, String data) {
        if (webView == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("event", event);
            message.put("data", data);
        } catch (JSONException e) {
            return;
        }
        webView.callHandler(HANDLER, message.toString(), null);
    }
}
