package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;

/**
 * What a programmatic network tells the exchange about one of its instances; pmnSession is the
 * network's bidding token.
 */
public final class PMNNetworkInfo {
    public final String pmnId;
    public final Constants.AdType adType;
    public final String pmnAppId;
    public final String pmnPlacement;
    public final String pmnSession;

    public PMNNetworkInfo(String pmnId, Constants.AdType adType, String pmnAppId,
                          String pmnPlacement, String pmnSession) {
        this.pmnId = pmnId;
        this.adType = adType;
        this.pmnAppId = pmnAppId;
        this.pmnPlacement = pmnPlacement;
        this.pmnSession = pmnSession;
    }

    @Override
    public String toString() {
        // pmnSession, the bidding token, is not part of the string, so logging an info never
        // prints it.
        return "PMNNetworkInfo{pmnId=" + pmnId + ", adType=" + adType + ", pmnAppId=" + pmnAppId
                + ", pmnPlacement=" + pmnPlacement + "}";
    }
}
