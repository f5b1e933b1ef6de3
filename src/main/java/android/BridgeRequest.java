package android;

import org.json.JSONObject;

/**
 * One call of the page: its callback id, its data and its extra data.
 */
public class BridgeRequest {
    /**
     * Empty when the call has none. data and extra are null when absent.
     */
    public String callbackId;
    public JSONObject data;
    public JSONObject extra;
}
