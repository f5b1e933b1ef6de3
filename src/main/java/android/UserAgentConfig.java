/*
 * Reads the device's model, brand and device name from Build, and its Android ID, once at
 * construction; AppCore builds one for the app.
 */
package android;

import android.content.Context;
import android.os.Build;

/**
 * The device as the page is told of it.
 */
public class UserAgentConfig {
    public final String deviceModel;
    public final String deviceBrand;
    public final String deviceName;
    public final String deviceId;

    public UserAgentConfig(Context context) {
        deviceModel = Build.MODEL;
        deviceBrand = Build.BRAND;
        deviceName = Build.DEVICE;
        deviceId = RequestIds.deviceId(context);
    }
}
