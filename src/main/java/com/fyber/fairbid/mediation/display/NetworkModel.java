package com.fyber.fairbid.mediation.display;

import java.util.List;
import java.util.Map;

/**
 * One network instance of a placement: the network's canonical name, the model type, the
 * network's own placement id for this instance, and the instance data sent to the exchange.
 */
public final class NetworkModel {

    /**
     * Model types (TRADITIONAL, PROGRAMMATIC, EXCHANGE in the config; PMN, EXCHANGE, TMN as the
     * demand of an auction reply). 0 is never a type.
     */
    public static final class Type {
        public static final int TRADITIONAL = 1;
        public static final int PROGRAMMATIC = 2;
        public static final int EXCHANGE = 3;
        public static final int PMN = 4;
        public static final int TMN = 5;
        /**
         * ConfigLoader yields only TRADITIONAL, PROGRAMMATIC and EXCHANGE.
         */
        public static final int DEFAULT = 6;
    }

    /**
     * In milliseconds.
     */
    private static final long DEFAULT_FETCH_TIMEOUT_MILLIS = 10000;

    public final String name;
    public final int type;
    public final String placementId;
    public final Map<String, Object> instanceData;
    public final double pricingValue;
    /**
     * Not final so that the loader can replace it with the config's "fetch_timeout" after
     * construction.
     */
    public long fetchTimeoutMillis = DEFAULT_FETCH_TIMEOUT_MILLIS;

    public NetworkModel(String name, int id, int type, int adUnitId, String placementId,
                        List<?> options, Map<String, Object> instanceData, double pricingValue) {
        this.name = name;
        this.type = type;
        this.placementId = placementId;
        this.instanceData = instanceData;
        this.pricingValue = pricingValue;
    }

    public final boolean isProgrammatic() {
        // Only PROGRAMMATIC; exchange instances are not noted as programmatic in
        // AdapterConfiguration.
        return type == Type.PROGRAMMATIC;
    }

    /**
     * Programmatic and exchange instances bid in the auction.
     */
    public final boolean isBidder() {
        // PMN and TMN do not count as bidders here.
        return type == Type.PROGRAMMATIC || type == Type.EXCHANGE;
    }

    @Override
    public String toString() {
        return "NetworkModel{name=" + name + ", type=" + type + ", placementId=" + placementId + "}";
    }
}
