// Stand-in for the marketplace ad SDK's ad request URL builder (the SDK is not available): it
// puts the supported ad types and what the device tells of itself into the query.
package com.fyber.inneractive.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fyber.inneractive.sdk.util.AppUtils;

import java.util.Locale;

public final class AdRequestUrlBuilder {
    /** Bits of the "f" parameter. */
    private static final int HTML = 1, VIDEO = 2, VAST = 4;

    private final String baseUrl;
    public boolean videoSupported;
    public boolean vastSupported;
    public boolean htmlSupported;

    public AdRequestUrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String build() {
        int supported = (htmlSupported ? HTML : 0) | (videoSupported ? VIDEO : 0) | (vastSupported ? VAST : 0);
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("f", String.valueOf(supported))
                .appendQueryParameter("lng", Locale.getDefault().getLanguage())
                .appendQueryParameter("dml", Build.MODEL)
                .appendQueryParameter("dnt", "false");
        if (htmlSupported) {
            builder.appendQueryParameter("api", "3,5");
        }
        if (vastSupported) {
            builder.appendQueryParameter("protocols", "2,3,5,6").appendQueryParameter("mimes", "video/mp4");
        }
        Context context = AppUtils.getAppContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        builder.appendQueryParameter("h", String.valueOf(metrics.heightPixels))
                .appendQueryParameter("w", String.valueOf(metrics.widthPixels))
                .appendQueryParameter("bid", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                builder.appendQueryParameter("appv", info.versionName);
            }
        } catch (Exception ignored) {
            // no version to send
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (network != null && network.getTypeName() != null) {
                builder.appendQueryParameter("nt", network.getTypeName().toLowerCase(Locale.ENGLISH));
            }
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephony == null ? null : telephony.getNetworkOperator();
            if (operator != null && operator.length() > 3) {
                builder.appendQueryParameter("mcc", operator.substring(0, 3))
                        .appendQueryParameter("mnc", operator.substring(3))
                        .appendQueryParameter("crn", telephony.getNetworkOperatorName());
            }
        } catch (SecurityException ignored) {
            // no permission to read the network state
        }
        return builder.build().toString();
    }
}
