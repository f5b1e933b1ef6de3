/*
 * Builds debug log lines prefixed with the calling thread, an agent tag, the ad type and the
 * placement id. The tag fields are fixed at construction from the placement request and agent.
 * logDebug and logDebugFormat both return this, so calls can be chained.
 */
package com.fyber.fairbid.auction;

import android.text.TextUtils;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.sdk.placements.PlacementData;
import com.fyber.fairbid.sdk.placements.PlacementRequest;

import java.util.Locale;

public final class AuctionAgentLogger {
    public final Constants.AdType adType;

    public final String placementId;

    public final String agentId;

    public AuctionAgentLogger(PlacementRequest placement, AuctionAgent agent) {
        PlacementData placementData = placement.placement;
        this.placementId = String.valueOf(placementData.id);
        this.adType = placementData.adType;
        // The identity hash in hex tells agent instances apart in logs; a null agent gives an
        // empty id, which formatMessage then leaves out.
        this.agentId = agent != null
                ? Integer.toHexString(System.identityHashCode(agent))
                : "";
    }

    public final AuctionAgentLogger logDebug(String info) {
        Logger.debug(formatMessage(info));
        return this;
    }

    public final AuctionAgentLogger logDebugFormat(String format, Object... args) {
        // Locale.ENGLISH keeps number formatting the same whatever the device locale.
        String message = String.format(Locale.ENGLISH, format, args);
        Logger.debug(formatMessage(message));
        return this;
    }

    /**
     * Example: thread "main", agentId "1a2b", placement 42 and message "start" give "main:
     * AuctionAgent(1a2b) - <adType> - 42 - start"; with an empty agentId the parentheses are left
     * out.
     */
    private String formatMessage(String message) {
        StringBuilder logStatement = new StringBuilder();
        logStatement.append(Thread.currentThread().getName());
        logStatement.append(": ");

        logStatement.append("AuctionAgent");
        if (!TextUtils.isEmpty(agentId)) {
            logStatement.append('(');
            logStatement.append(agentId);
            logStatement.append(')');
        }

        logStatement.append(" - ");
        logStatement.append(adType);
        logStatement.append(" - ");
        logStatement.append(placementId);
        logStatement.append(" - ");
        logStatement.append(message);

        return logStatement.toString();
    }
}
