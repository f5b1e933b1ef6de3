package com.fyber.fairbid.auction;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.mediation.events.AuctionEvents;

import java.util.concurrent.TimeoutException;

/**
 * Timeout listener for the auction. Any failure it sees completes resultFuture as a timeout, and
 * it reports only if it was the first to complete it.
 */
public final class AuctionAgent$1
    implements SettableFuture.Listener {
    public final AuctionAgent agent;

    public AuctionAgent$1(AuctionAgent auctionagent) {
        this.agent = auctionagent;
    }

    @Override
    public final void onComplete(Object obj, Throwable throwable) {
        Throwable throwable1 = throwable;
        if (throwable1 != null) {
            SettableFuture settablefuture = agent.resultFuture;
            if (settablefuture.setException(new TimeoutException("Auction timeout - " + throwable1))) {
                AuctionEvents.getInstance().sendAuctionTimeout(null, agent.placement.placement.id);
            }
        }
    }
}
