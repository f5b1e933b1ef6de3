/*
 * Builds the JSON replies sent back for bridge calls from the page. Each reply starts from
 * result(), which puts callbackId and success. resultWithData adds a data object, and errorResult
 * adds a code and a message and returns the text form. A JSONException while putting is only
 * logged, so the caller still gets the object with whatever keys were set before it.
 */
package android;

import android.util.Log;

import com.web.base.ui.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the bridge handlers: builds the replies to the page,
 * {callbackId, success, data} or {callbackId, success, code, message}.
 */
public abstract class BaseBridgeHandler {
    private static final String TAG = "BridgeHandler";

    public WebActivity activity;
    /**
     * Codes put in error replies. BridgeDispatcher uses errorCode when a call fails and
     * invalidParamCode when the method name is unknown.
     */
    public int errorCode = -1;
    public int invalidParamCode = -2;

    public void beforeCall() {
        Log.d(TAG, "bridge call on " + activity);
    }

    public JSONObject result(boolean success, String callbackId) {
        JSONObject result = new JSONObject();
        try {
            result.put("callbackId", callbackId);
            result.put("success", success);
        } catch (JSONException e) {
            Log.e(TAG, "result", e);
        }
        return result;
    }

    public JSONObject resultWithData(boolean success, String callbackId, JSONObject data) {
        JSONObject result = result(success, callbackId);
        try {
            result.put("data", data);
        } catch (JSONException e) {
            Log.e(TAG, "result", e);
        }
        return result;
    }

    public String errorResult(String callbackId, int code, String message) {
        JSONObject result = result(false, callbackId);
        try {
            result.put("code", code);
            result.put("message", message);
        } catch (JSONException e) {
            Log.e(TAG, "result", e);
        }
        return result.toString();
    }
}
