/*
 * Writes the ids of one auction reply as JSON fields through the overridden a(JSONObject), under
 * the keys session_id, ad_network, content_id, instance_id, unit_display_type and ad_type.
 */
package com.fyber.fairbid.mediation.pmn;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.i.h;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids of an auction reply that go with its auction and PMN events.
 */
public final class PmnReportParams extends h {
    public UnitDisplayType v;
    public String sessionId;
    public String networkName;
    public String auctionId;
    public String requestId;
    public int returnedAdType;

    /**
     * Only the network name is set here. The other reference fields stay null, and org.json's put
     * with a null value removes the key, so those keys are left out. returnedAdType is still
     * written, as 0.
     */
    public PmnReportParams(String networkName) {
        this.networkName = networkName;
    }

    /**
     * The argument names differ from the fields: contentId fills auctionId and instanceId fills
     * requestId, and these are written as content_id and instance_id.
     */
    public PmnReportParams(String sessionId, String adNetwork, String contentId, String instanceId,
                           UnitDisplayType unitDisplayType, int returnedAdType) {
        this.sessionId = sessionId;
        this.networkName = adNetwork;
        this.auctionId = contentId;
        this.requestId = instanceId;
        this.v = unitDisplayType;
        this.returnedAdType = returnedAdType;
    }

    @Override
    public void a(JSONObject json) throws JSONException {
        json.put("session_id", sessionId);
        json.put("ad_network", networkName);
        json.put("content_id", auctionId);
        json.put("instance_id", requestId);
        json.put("unit_display_type", v);
        json.put("ad_type", returnedAdType);
    }
}
