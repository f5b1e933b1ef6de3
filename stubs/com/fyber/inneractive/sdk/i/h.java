// Stand-in for the marketplace ad SDK's dynamic event parameters (the SDK is not available):
// an event carries them next to its own data.
package com.fyber.inneractive.sdk.i;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class h {
    /** Writes these parameters into the event body. */
    public abstract void a(JSONObject json) throws JSONException;
}
