package com.fyber.fairbid.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Facts about the app, the device and the classes on the classpath.
 */
public final class AppInfo {
    /**
     * A dotted version; group 1 is the major number.
     */
    public static final Pattern versionPattern = Pattern.compile("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?.*$");

    private AppInfo() {
    }

    /**
     * Told of app-level changes; handed to the tracking reporter.
     */
    public interface Callback {
    }

    /**
     * Whether a placement of this type is requested again by itself after a failure. No setting
     * turns it off, so it is on for every type.
     */
    public static boolean isAutoRequestEnabled(ContextReference contextReference, Constants.AdType adType) {
        return true;
    }

    /**
     * Whether the class can be loaded (it is not initialised).
     */
    public static boolean isClassAvailable(String className) {
        try {
            // Passing false keeps static initialisers from running just for the check. Catching
            // Throwable also turns linkage errors into false.
            Class.forName(className, false, AppInfo.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Whether the class declares or inherits a public method of this name.
     */
    public static boolean hasMethod(String className, String methodName) {
        try {
            // Only public methods count, and parameters are ignored, so any overload of the name
            // matches.
            for (Method method : Class.forName(className, false, AppInfo.class.getClassLoader()).getMethods()) {
                if (method.getName().equals(methodName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    /**
     * Reads a static field of a class as a String; the default when the class or field is missing.
     */
    public static String getStaticStringField(String className, String fieldName, String defaultValue) {
        try {
            Field field = Class.forName(className, false, AppInfo.class.getClassLoader()).getField(fieldName);
            // getField needs a public field. A static field holding null gives "null", not the
            // default.
            return String.valueOf(field.get(null));
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Whether the app asks for child-directed treatment.
     */
    public static boolean isChildDirected(NetworkAdapter.AdsConfig adsConfig) {
        // A null config counts as not child-directed.
        return adsConfig != null && adsConfig.childDirected;
    }

    public static boolean isAmazonStore() {
        // Checks the device maker, case-insensitively, not the store that installed the app.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Debuggable builds run the networks in test mode.
     */
    public static boolean isTestMode(Context context) {
        // The app's own debuggable flag, not a device setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether the app's manifest declares the activity class.
     */
    public static boolean isActivityDeclared(Context context, String activityClassName) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activityInfo : info.activities) {
                    // activityInfo.name holds the fully qualified class name, so a short name
                    // never matches.
                    if (activityClassName.equals(activityInfo.name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable package is logged and treated as not declared.
            Logger.error("Could not read the activities of " + context.getPackageName(), e);
        }
        return false;
    }

    /**
     * Compares dotted versions number by number, e.g. 11.12.10 is at least 11.12.2; a missing
     * number counts as 0 and a part that is not a number ends the comparison as not at least.
     */
    public static boolean isVersionAtLeast(String version, String minimum) {
        // A null version is never at least the minimum. minimum itself must not be null.
        if (version == null) {
            return false;
        }
        // Only version is trimmed. Comparison stops at the first differing number, so "12.x" is at
        // least "11.0", while "1.2-beta" against "1.2.0" gives false.
        String[] parts = version.trim().split("\\.");
        String[] minParts = minimum.split("\\.");
        try {
            for (int i = 0; i < Math.max(parts.length, minParts.length); i++) {
                int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                int minPart = i < minParts.length ? Integer.parseInt(minParts[i]) : 0;
                if (part != minPart) {
                    return part > minPart;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 50 dp at density 2.75 is 137.5, giving 138.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The SIM's country, else the network's, else the locale's; lower or upper case as the source
     * gives it.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // May be null on devices without telephony. The locale is then used.
        if (telephonyManager != null) {
            String simCountry = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountry)) {
                return simCountry;
            }
            String networkCountry = telephonyManager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(networkCountry)) {
                return networkCountry;
            }
        }
        // May be an empty string when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Hex digest of the text in UTF-8 with the named algorithm ("SHA512" is SHA-512); null when
     * the algorithm is unknown.
     */
    public static String hash(String text, String algorithm) {
        try {
            // Other names are passed to MessageDigest as given, e.g. "SHA-256".
            String name = "SHA512".equalsIgnoreCase(algorithm) ? "SHA-512" : algorithm;
            byte[] digest = MessageDigest.getInstance(name).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two lower-case hex digits per byte, so SHA-512 gives 128 characters.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, an unknown algorithm or null text alike, yields null.
            Logger.error("Could not hash with " + algorithm, e);
            return null;
        }
    }

    public static String getOrDefault(Map<String, String> map, String key, String defaultValue) {
        // A null map, a missing key and a key mapped to null all give the default.
        String value = map != null ? map.get(key) : null;
        return value != null ? value : defaultValue;
    }
}
