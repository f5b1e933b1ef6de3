/*
 * Routes calls from the page's JavaScript bridge to the annotated methods of one WebBridgeHandler.
 * The constructor maps each BridgeMethod name to its Method once. handler() then parses the
 * payload into a BridgeRequest, looks the name up and invokes that method, which answers the
 * callback itself. Failures are answered with errorResult instead.
 */
package android;

import android.util.Log;

import com.web.base.ui.WebActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The page's bridge: a call {method, callbackId, data, extra} runs the {@link WebBridgeHandler}
 * method of that name; an unknown name gets an error reply.
 */
public class BridgeDispatcher implements WVJBWebView.WVJBHandler<Object, Object> {
    private static final String TAG = "Bridge";

    private final WebBridgeHandler handler;
    private final Map<String, Method> methods = new HashMap<>();

    public BridgeDispatcher(WebActivity activity) {
        handler = new WebBridgeHandler(activity);
        // getMethods lists only public methods, so an annotated method must be public to be
        // reachable; when a name repeats, the one mapped last is kept.
        for (Method method : WebBridgeHandler.class.getMethods()) {
            BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
            if (bridgeMethod != null) {
                methods.put(bridgeMethod.name(), method);
            }
        }
    }

    @Override
    public void handler(Object payload, WVJBWebView.WVJBResponseCallback<Object> callback) {
        BridgeRequest request = new BridgeRequest();
        try {
            // A payload that is neither a JSONObject nor the text of a JSON object throws
            // JSONException, and the page gets an errorCode reply.
            JSONObject call = payload instanceof JSONObject ? (JSONObject) payload : new JSONObject(String.valueOf(payload));
            request.callbackId = call.optString("callbackId");
            request.data = call.optJSONObject("data");
            request.extra = call.optJSONObject("extra");
            String name = call.optString("method");
            Method method = methods.get(name);
            if (method == null) {
                callback.onResult(handler.errorResult(request.callbackId, handler.invalidParamCode, "unknown method: " + name));
                return;
            }
            // Each annotated method must take a BridgeRequest and then the callback, in that
            // order.
            method.invoke(handler, request, callback);
        } catch (JSONException | IllegalAccessException e) {
            Log.e(TAG, "bad call " + payload, e);
            callback.onResult(handler.errorResult(request.callbackId, handler.errorCode, e.getMessage()));
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the handler method arrive wrapped, so the reply carries the
            // string form of the cause.
            Log.e(TAG, "call failed " + payload, e.getCause());
            callback.onResult(handler.errorResult(request.callbackId, handler.errorCode, String.valueOf(e.getCause())));
        }
    }

    /** Answers a purchase with its result code. */
    public void replyWithCode(int code, String callbackId, WVJBWebView.WVJBResponseCallback callback) {
        // With no callback, the purchase result is dropped.
        if (callback == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("code", code);
            callback.onResult(handler.resultWithData(true, callbackId, data).toString());
        } catch (JSONException e) {
            Log.e(TAG, "purchase reply", e);
        }
    }
}
