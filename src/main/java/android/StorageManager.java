package android;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's stored value (in {@link Utils#getPreferences}) and the cookies handed to the page.
 */
public class StorageManager {
    public static final String KEY_STORAGE = "storage";
    private static final StorageManager INSTANCE = new StorageManager();

    /**
     * Must be set before getStorage, which opens the preferences through it.
     */
    public Context context;
    /** Cookies handed to the page, by URL. */
    public final Map<String, String> cookieStore = new HashMap<>();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public String getStorage() {
        // Empty until the page has stored something.
        return Utils.getPreferences(context).getString(KEY_STORAGE, "");
    }

    /** {url, cookies} for the "url" the data names. */
    public JSONObject getCookiesForUrl(JSONObject data) throws JSONException {
        String url = Utils.optString(data, "url");
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies == null) {
            cookies = "";
        }
        // Keeps only the latest cookies for each URL. A URL with no cookies stores an empty
        // string.
        cookieStore.put(url, cookies);
        JSONObject result = new JSONObject();
        result.put("url", url);
        result.put("cookies", cookies);
        return result;
    }
}
