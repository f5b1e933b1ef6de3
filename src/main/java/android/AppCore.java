package android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.web.bean.AppRemoteConfig;

/**
 * App-wide state: the app's context, its settings and what the page gave on InitializeConfig.
 */
public class AppCore {
    private static final String TAG = "AppCore";

    public static class Holder {
        /**
         * Static and not assigned here; whatever creates the AppCore assigns it.
         */
        public static AppCore instance;
    }

    public final Context context;
    /** The app's settings. */
    public AppRemoteConfig config;
    private final UserAgentConfig userAgentConfig;
    private InitConfigRequest initConfig;

    public AppCore(Context context, AppRemoteConfig config) {
        this.context = context;
        this.config = config;
        // Built once here, so the device details are read only at construction.
        this.userAgentConfig = new UserAgentConfig(context);
    }

    public UserAgentConfig getUserAgentConfig() {
        return userAgentConfig;
    }

    /** Keeps the page's configuration and tells the app it is there (WebActivity then starts the ads). */
    public void setInitConfig(InitConfigRequest request) {
        // Stored before the broadcast so that receivers already see the new user id through
        // getUserId.
        initConfig = request;
        // A local broadcast reaches only this app's receivers.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Decoder.decode("")));
    }

    public void notifyStorageChanged() {
        Log.d(TAG, "storage changed");
    }

    /** Base URL of the web-pay page: the home URL. */
    public String payBaseUrl() {
        return config.versionName;
    }

    /** The user id the page gave, "" before InitializeConfig. */
    public String getUserId() {
        return initConfig == null ? "" : initConfig.userid;
    }
}
