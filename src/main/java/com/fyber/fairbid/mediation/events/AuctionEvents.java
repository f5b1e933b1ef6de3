/*
 * Builds report parameters and key-value payloads for auction and impression events and hands them
 * to EventSender, which passes the event, payload and parameters into the h.a call chain. Static
 * helpers turn an auction response's headers, or an ad type, into PmnReportParams. Each send
 * helper packs a few named values into an h.b before sending. The instance methods only build maps
 * and send nothing, and getInstance lazily creates one shared instance.
 */
package com.fyber.fairbid.mediation.events;

import android.text.TextUtils;

import com.fyber.fairbid.auction.ExchangeCallback;
import com.fyber.fairbid.http.HttpUtils;
import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.pmn.PmnReportParams;
import com.fyber.fairbid.sdk.placements.PlacementRequestResult;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.f.g;
import com.fyber.inneractive.sdk.f.h;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class AuctionEvents {

    public static AuctionEvents instance;
    public final EventSender sender;

    public AuctionEvents(EventSender sender) {
        this.sender = sender;
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner one stops two threads that both saw null from each creating one.
     */
    public static AuctionEvents getInstance() {
        if (instance == null) {
            synchronized (AuctionEvents.class) {
                if (instance == null) {
                    instance = new AuctionEvents(new EventSender());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when either the response or its headers are missing, so the send helpers below
     * may pass null parameters on; otherwise the header map is parsed with an empty instance id.
     */
    public static PmnReportParams fromHeaders(ExchangeCallback auctionResponse) {
        Header[] headers = auctionResponse != null ? auctionResponse.headers : null;

        if (headers != null) {
            Map<String, String> responseMap = HttpUtils.headersToMap(headers);
            return fromResponseMap(responseMap, "");
        } else {
            return null;
        }
    }

    /**
     * Starts from PmnReportParams built with "UNKNOWN" and sets field v for the three listed ad
     * types; any other ad type leaves v as the constructor left it.
     */
    public static PmnReportParams forAdType(Constants.AdType adType) {
        PmnReportParams params = new PmnReportParams("UNKNOWN");

        switch (adType) {
            case BANNER:
                params.v = UnitDisplayType.BANNER;
                break;

            case REWARDED:
                params.v = UnitDisplayType.REWARDED;
                break;

            case INTERSTITIAL:
                params.v = UnitDisplayType.INTERSTITIAL;
                break;
        }
        return params;
    }

    public static PmnReportParams fromResponseMap(Map<String, String> responseMap, String instanceId) {
        String returnedAdTypeKey = com.fyber.inneractive.sdk.f.a.RETURNED_AD_TYPE.v;
        // A missing or empty returned-ad-type entry becomes 0; any other value must be a decimal
        // integer or parseInt throws NumberFormatException.
        int returnedAdType = TextUtils.isEmpty(responseMap.get(returnedAdTypeKey)) ? 0 : Integer.parseInt(responseMap.get(returnedAdTypeKey));

        String adNetwork = AppInfo.getOrDefault(responseMap, com.fyber.inneractive.sdk.f.a.AD_NETWORK.v, "UNKNOWN");
        String sessionId = AppInfo.getOrDefault(responseMap, com.fyber.inneractive.sdk.f.a.SESSION_ID.v, "99999999");
        String contentId = AppInfo.getOrDefault(responseMap, com.fyber.inneractive.sdk.f.a.CONTENT_ID.v, "default");
        UnitDisplayType unitDisplayType = UnitDisplayType.fromValue(AppInfo.getOrDefault(responseMap, com.fyber.inneractive.sdk.f.a.AD_UNIT_DISPLAY_TYPE.v, "default"));
        return new PmnReportParams(sessionId, adNetwork, contentId, instanceId, unitDisplayType, returnedAdType);
    }

    /* Ad network name used on the reports; bidding networks get a "_bidder" suffix */
    public static String getNetworkName(NetworkResult networkResult) {
        // Example: an adapter named "X" on a bidding network yields "X_bidder"; a non-bidding one
        // yields "X" unchanged.
        String suffix = "";
        String networkName = networkResult.getNetworkAdapter()
                .getCanonicalName();

        if (networkResult.getNetwork().isBidder()) {
            suffix += "_bidder";

        }

        return networkName + suffix;
    }

    public static void sendAuctionTimeout(ExchangeCallback auctionResponse, int placementId) {
        PmnReportParams params = fromHeaders(auctionResponse);

        h.b data = new h.b();
        data.a("placement_id", placementId);

        EventSender.send(g.FAIRBID_AUCTION_TIMEOUT, data, params);
    }

    public static void sendParsingFailed(ExchangeCallback auctionResponse, String message) {
        PmnReportParams params = fromHeaders(auctionResponse);

        h.b data = new h.b();
        data.a("message", message);

        EventSender.send(g.FAIRBID_AUCTION_RESPONSE_PARSING_FAILED, data, params);
    }

    /**
     * Copies every entry of values into the payload, in the map's iteration order, before sending.
     */
    public static void sendEvent(g event, Map<String, Object> values, com.fyber.inneractive.sdk.i.h _params) {
        h.b data = new h.b();

        for (Map.Entry<String, Object> entry : values.entrySet()) {
            data.a(entry.getKey(), entry.getValue());
        }

        EventSender.send(event, data, _params);
    }

    public static void sendFillDiscarded(String discardedNetworkName, PmnReportParams params) {
        h.b data = new h.b();
        data.a("discarded_network_name", discardedNetworkName);

        EventSender.send(g.FAIRBID_AUCTION_FILL_DISCARDED, data, params);
    }

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass; the int arguments are
     * boxed as Integer values.
     */
    public final Map<String, Object> placementParams(final int placementId, final int refreshInterval) {
        return new HashMap<String, Object>() {{
            put("placement_id", placementId);
            put("refresh_interval", refreshInterval);
        }};
    }

    /**
     * Reads the placement id, the network's placementId as instance id, the suffixed network name
     * and the adapter's marketing version, then adds latency and age as Long values; a placement
     * without a networkResult fails here with NullPointerException.
     */
    public final Map<String, Object> impressionParams(PlacementRequestResult placement, long latency, long age) {
        final int placementId = placement.placement.id;
        final NetworkResult networkResult = placement.networkResult;
        final String instanceId = networkResult.getNetwork().placementId;
        final String demandSource = getNetworkName(networkResult);
        final String demandSourceVersion = networkResult.getNetworkAdapter().getMarketingVersion();

        return new HashMap<String, Object>() {{
            put("placement_id", placementId);
            put("instance_id", instanceId);
            put("demand_source", demandSource);
            put("demand_source_version", demandSourceVersion);
            put("latency", latency);
            put("age", age);
        }};
    }

    public static final class EventSender {

        /**
         * Each call builds a fresh h.a with the event and dynamic parameters, applies the payload,
         * then calls its no-argument a(); nothing is kept between calls.
         */
        public static void send(g event, h.b _params, com.fyber.inneractive.sdk.i.h dynamicParams) {
            new h.a(event, null, dynamicParams).a(_params).a();
        }
    }

}
