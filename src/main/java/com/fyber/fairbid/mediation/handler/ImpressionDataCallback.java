/*
 * Listens on an ad's displayed future. Once the ad has actually been shown, it broadcasts an
 * impression message through its LTVProviderHandler carrying the price, whether the price was
 * predicted or programmatic, and the ad type.
 */
package com.fyber.fairbid.mediation.handler;

import android.content.Intent;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

public final class ImpressionDataCallback implements SettableFuture.Listener {
    public final LTVProviderHandler owner;
    public final boolean predicted;
    public final Constants.AdType adType;
    public final double price;

    public ImpressionDataCallback(LTVProviderHandler owner,
                           boolean predicted,
                           Constants.AdType adType,
                           double price) {
        this.owner = owner;
        this.predicted = predicted;
        this.adType = adType;
        this.price = price;
    }

    @Override
    public final void onComplete(Object value, Throwable error) {
        Boolean result = (Boolean) value;
        // Null or false means the ad was not shown, and nothing is broadcast.
        final boolean displayed = result != null && result;

        if (displayed) {
            Intent intent = null;

            String type = null;

            String placementAdType;
            double price;

            // Without a context reference or an application object, the broadcast is skipped;
            // broadcastIntent needs the app for its package name and for sendBroadcast.
            if (owner.contextReference == null || owner.contextReference.getApp() == null) {
                return;
            }

            {
                // predicted set to true gives type Predicted and false gives Programmatic; the
                // price is the value passed at construction.
                type = predicted ? "Predicted" : "Programmatic";
                placementAdType = adType.toString();
                price = this.price;

                intent = new Intent();
                intent.setAction("com.gameofwhales.action.Message");
                intent.putExtra("gow_type", "com.gameofwhales.ad.show.request");
                intent.putExtra("price", price);
                intent.putExtra("type", type);
                intent.putExtra("adUnitType", placementAdType);
                Logger.debug(String.format("%s -  broadcast impression data - score: %.2f, type: %s, unit: %s",
                        "LTVProviderHandler", price, type, placementAdType));
            }

            owner.broadcastIntent(intent);
        }
    }
}
