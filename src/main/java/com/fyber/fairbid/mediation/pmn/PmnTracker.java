/*
 * Sends one analytics event per step of a PMN ad: request, request failure, fill, impression, show
 * request and show failure. Every step goes through the private send, which builds the event body.
 * The track methods derive the report params from the PmnAd and tag them with the PMN returned ad
 * type. reportRequest and reportError use params built by the caller. reportError passes no ad, so
 * its event has no pmn_id or pricing_value.
 */
package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.sdk.ads.PmnAd;
import com.fyber.inneractive.sdk.f.g;
import com.fyber.inneractive.sdk.f.h;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

/**
 * Reports the steps of a programmatic (PMN) ad, from the auction's request to its show, with the
 * ids of the auction reply that won it.
 */
public final class PmnTracker {
    private PmnTracker() {
    }

    public static void reportRequest(PmnAd pmnAd, PmnReportParams params) {
        send(g.FAIRBID_PMN_REQUEST, pmnAd.placementId, null, params, pmnAd);
    }

    public static void reportError(PmnReportParams params, String placementId, String message) {
        send(g.FAIRBID_PMN_REQUEST_FAILED, placementId, message, params, null);
    }

    public static void trackRequest(PmnAd pmnAd, String placementId) {
        send(g.FAIRBID_PMN_REQUEST, placementId, null, paramsOf(pmnAd), pmnAd);
    }

    public static void trackRequestFailure(PmnAd pmnAd, String placementId, String reason) {
        send(g.FAIRBID_PMN_REQUEST_FAILED, placementId, reason, paramsOf(pmnAd), pmnAd);
    }

    public static void trackFill(PmnAd pmnAd) {
        send(g.FAIRBID_PMN_FILL, pmnAd.placementId, null, paramsOf(pmnAd), pmnAd);
    }

    public static void trackImpression(PmnAd pmnAd) {
        send(g.FAIRBID_PMN_IMPRESSION, pmnAd.placementId, null, paramsOf(pmnAd), pmnAd);
    }

    public static void trackShowRequest(PmnAd pmnAd) {
        send(g.FAIRBID_PMN_SHOW_REQUEST, pmnAd.placementId, null, paramsOf(pmnAd), pmnAd);
    }

    public static void trackShowFailure(PmnAd pmnAd, String reason) {
        send(g.FAIRBID_PMN_SHOW_FAILED, pmnAd.placementId, reason, paramsOf(pmnAd), pmnAd);
    }

    /**
     * The ad's pmnId goes into the network name slot. The unit display type is null, so the
     * unit_display_type key is dropped from the params JSON.
     */
    private static PmnReportParams paramsOf(PmnAd pmnAd) {
        return new PmnReportParams(pmnAd.sessionId, pmnAd.pmnId, pmnAd.auctionId, pmnAd.requestId,
                null, ReturnedAdType.RETURNED_ADTYPE_PMN.value);
    }

    /**
     * placement_id is always added. pmn_id and pricing_value are added only when an ad is given,
     * and error_message only when the message is non-null.
     */
    private static void send(g event, String placementId, String message, PmnReportParams params, PmnAd pmnAd) {
        h.b data = new h.b().a("placement_id", placementId);
        if (pmnAd != null) {
            data.a("pmn_id", pmnAd.pmnId).a("pricing_value", pmnAd.pricingValue);
        }
        if (message != null) {
            data.a("error_message", message);
        }
        new h.a(event, null, params).a(data).a();
    }
}
