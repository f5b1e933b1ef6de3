/*
 * At process start, reads the bundled settings JSON into an AppRemoteConfig and uses it to create
 * the shared AppCore. It then gives StorageManager the application as its context.
 */
package com.web.base;

import android.AppCore;
import android.StorageManager;
import android.app.Application;

import com.web.bean.AppRemoteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the app-wide state with the settings shipped in res/raw/settings.json.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings are read before the core exists, so a missing or malformed file stops startup
        // here.
        AppCore.Holder.instance = new AppCore(this, readSettings());
        StorageManager.getInstance().context = this;
    }

    private AppRemoteConfig readSettings() {
        try (InputStream in = getResources().openRawResource(com.R.raw.settings)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            AppRemoteConfig config = new AppRemoteConfig();
            // versionName is required: getString throws a JSONException when it is missing, and
            // that becomes the IllegalStateException below. The other keys fall back to false or
            // to an empty string.
            config.versionName = json.getString("versionName");
            config.useWebPay = json.optBoolean("useWebPay");
            config.apiUrl = json.optString("apiUrl");
            config.downloadUrl = json.optString("downloadUrl");
            config.channel = json.optString("channel");
            return config;
        } catch (IOException | JSONException e) {
            // Both read and parse errors are wrapped unchecked, so app creation fails instead of
            // running with no config.
            throw new IllegalStateException("bad settings", e);
        }
    }
}
