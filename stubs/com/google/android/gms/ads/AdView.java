// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads.AdView): once loaded
// it takes its ad size and shows solid blue, the creative's placeholder; a click on the loaded view
// reports the banner opened and the app left.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Unset size or unit: the SDK throws; here an unset unit reports error 1.
        final int result = MobileAds.loadResult(adUnitId);
        MobileAds.post(() -> {
            if (result < 0) {
                setMinimumWidth(adSize.getWidthInPixels(getContext()));
                setMinimumHeight(adSize.getHeightInPixels(getContext()));
                setBackgroundColor(0xFF1E88E5);
                setOnClickListener(v -> {
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                });
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(result);
            }
        });
    }

    public void destroy() {
        setOnClickListener(null);
        removeAllViews();
    }
}
