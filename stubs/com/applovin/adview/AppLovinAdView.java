// Stand-in for the AppLovin SDK's banner view (com.applovin.adview.AppLovinAdView): loads through the
// SDK's ad service; once loaded it takes its ad size and shows solid orange, the creative's
// placeholder; a click on the loaded view reports the click.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        this(sdk, size, null, context);
    }

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.size = size;
        this.zoneId = zoneId;
    }

    /**
     * Does nothing in this stub, while the SDK acts on this flag.
     */
    public void setAutoDestroy(boolean autoDestroy) {
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(size.getWidth() * density));
                setMinimumHeight(Math.round(size.getHeight() * density));
                setBackgroundColor(0xFFFB8C00);
                // All three listeners are called without null checks, so each must be set before
                // loading, unlike the SDK, which accepts unset listeners.
                setOnClickListener(v -> clickListener.adClicked(ad));
                loadListener.adReceived(ad);
                displayListener.adDisplayed(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    /**
     * Only drops the click handler, while the SDK's destroy also releases the ad's rendering.
     */
    public void destroy() {
        setOnClickListener(null);
    }

    public AppLovinAdSize getSize() {
        return size;
    }
}
