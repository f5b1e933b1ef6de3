/*
 * Builds an event parameter map: copies every entry of the given map, then writes instance_id,
 * demand_source and demand_source_version, overriding any same-named keys already copied.
 */
package com.fyber.fairbid.mediation.events;

import java.util.HashMap;
import java.util.Map;

public final class DemandSourceParams extends HashMap<String, Object> {

    private final AuctionEvents owner;
    private final String instanceId;
    private final String demandSource;
    private final String demandSourceVersion;

    public DemandSourceParams(AuctionEvents owner, Map m, String instanceId, String demandSource, String demandSourceVersion) {
        super(m);
        this.owner = owner;
        this.instanceId = instanceId;
        this.demandSource = demandSource;
        this.demandSourceVersion = demandSourceVersion;

        // These puts run after super(m), so they win over values in m; null arguments are stored
        // as null values, which HashMap allows.
        put("instance_id", this.instanceId);
        put("demand_source", this.demandSource);
        put("demand_source_version", this.demandSourceVersion);
    }
}
