/*
 * Builds an immutable impression record from a mediation NetworkResult and exposes payout, price
 * accuracy, demand source, rendering SDK, placement and creative details through the
 * ImpressionData getters. fromResult uses the result's pricing value, while fromUndisclosedResult
 * passes 0.0. Both go through fromResultWithPrice, which derives the price accuracy and the
 * network instance id from the network model type and reads the device country code. The currency
 * is always "USD".
 */
package com.fyber.fairbid.ads.impression;

import android.content.Context;
import android.text.TextUtils;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.Locale;

public final class NetworkImpressionData implements ImpressionData {
    private final String currency = "USD";
    private final double netPayout;
    private final String demandSource;
    private final String networkInstanceId;
    private final String renderingSdk;
    private final String renderingSdkVersion;
    private final PlacementType placementType;
    private final String countryCode;
    private final PriceAccuracy priceAccuracy;
    private final String impressionId;
    private final String advertiserDomain;
    private final String creativeId;
    private final String campaignId;

    public NetworkImpressionData(double netPayout, PriceAccuracy priceAccuracy,
                                 String demandSource, String renderingSdk, String renderingSdkVersion, String networkInstanceId,
                                 PlacementType placementType, String countryCode, String impressionId, String advertiserDomain,
                                 String creativeId, String campaignId) {
        this.netPayout = netPayout;
        this.priceAccuracy = priceAccuracy;
        this.demandSource = demandSource;
        this.renderingSdk = renderingSdk;
        this.renderingSdkVersion = renderingSdkVersion;
        this.networkInstanceId = networkInstanceId;
        this.placementType = placementType;
        this.countryCode = countryCode;
        this.impressionId = impressionId;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
    }

    public static ImpressionData fromResult(NetworkResult result) {
        return fromResultWithPrice(result, result.getPricingValue());
    }

    /**
     * Passing 0.0 makes fromResultWithPrice report UNDISCLOSED whatever the model type.
     */
    public static ImpressionData fromUndisclosedResult(NetworkResult result) {
        return fromResultWithPrice(result, 0.0);
    }

    private static ImpressionData fromResultWithPrice(NetworkResult result, double price) {
        NetworkModel model = result.getDisplayOptions().networkModel;
        int modelType = model.type;

        PriceAccuracy priceAccuracy;

        // A price of exactly 0.0 means undisclosed. Any other price is PREDICTED for a traditional
        // model and PROGRAMMATIC for every other type, so 1.25 from a programmatic model gives
        // PROGRAMMATIC.
        if (price == 0.0) {
            priceAccuracy = PriceAccuracy.UNDISCLOSED;
        } else {
            priceAccuracy = (modelType == NetworkModel.Type.TRADITIONAL)
                    ? PriceAccuracy.PREDICTED : PriceAccuracy.PROGRAMMATIC;
        }

        String demandSource = result.getDemandSource();
        String renderingSdk = result.getNetworkAdapter().getMarketingName();
        String networkInstanceId;

        // Only traditional and programmatic models report their placement id as the instance id;
        // every other model type leaves it null.
        if (modelType == NetworkModel.Type.TRADITIONAL || modelType == NetworkModel.Type.PROGRAMMATIC) {
            networkInstanceId = model.placementId;
        } else {
            networkInstanceId = null;
        }

        String renderingSdkVersion =
                result.getNetworkAdapter().getMarketingVersion();
        PlacementType placementType =
                result.getDisplayOptions().getAdType().getPlacementType();
        String countryCode = null;

        // The country code is read through the app context. A null or empty value stays null;
        // otherwise it is upper-cased with Locale.US, so "de" becomes "DE" whatever the device
        // locale.
        Context context = MediationManager.getInstance().contextRef.getApp();
        String countryCodeTemp = AppInfo.getCountryCode(context);
        if (!TextUtils.isEmpty(countryCodeTemp)) {
            countryCode = countryCodeTemp.toUpperCase(Locale.US);
        }

        String impressionId = result.getImpressionId();
        String advertiserDomain = result.getAdvertiserDomain();
        String creativeId = result.getCreativeId();
        String campaignId = result.getCampaignId();

        // The arguments follow the constructor's order, and the price passed in becomes netPayout.
        return new NetworkImpressionData(price, priceAccuracy, demandSource,
                renderingSdk, renderingSdkVersion, networkInstanceId, placementType, countryCode,
                impressionId, advertiserDomain, creativeId, campaignId);
    }

    @Override
    public double getNetPayout() {
        return netPayout;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getDemandSource() {
        return demandSource;
    }

    @Override
    public String getRenderingSdk() {
        return renderingSdk;
    }

    @Override
    public String getRenderingSdkVersion() {
        return renderingSdkVersion;
    }

    @Override
    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    @Override
    public PlacementType getPlacementType() {
        return placementType;
    }

    @Override
    public PriceAccuracy getPriceAccuracy() {
        return priceAccuracy;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }

    @Override
    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getCampaignId() {
        return campaignId;
    }
}
