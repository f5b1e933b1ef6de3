/*
 * Provides null-tolerant JSON readers, the private preferences file where the page's storage
 * lives, and an HMAC-SHA256 helper.
 */
package android;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Utils {
    private static final String PREFERENCES_NAME = "web_storage";

    private Utils() {
    }

    /** The string under the key, "" when there is none or no object. */
    public static String optString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key, "");
    }

    public static JSONArray optJSONArray(JSONObject object, String key) {
        // Returns null, not an empty array, when the object is null or the key holds no array.
        return object == null ? null : object.optJSONArray(key);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** HmacSHA256 of the text with the key, as lower-case hex. */
    public static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Both the key and the text are taken as UTF-8 bytes.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xff keeps each byte in 0..255, so -1 prints as "ff" and the result is
            // always 64 hex characters for SHA-256's 32 bytes.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
