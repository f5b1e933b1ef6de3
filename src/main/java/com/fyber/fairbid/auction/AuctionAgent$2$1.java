package com.fyber.fairbid.auction;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.FetchedAdDisplay;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;

/**
 * Turns the fetch outcome, whether success, failure or timeout, into the auction's NetworkResult.
 */
public final class AuctionAgent$2$1
        implements SettableFuture.Listener {

    public AuctionAgent$2$1(AuctionAgent$2 auctionagent$2, SettableFuture fetchFuture) {
        this.parent = auctionagent$2;
        this.fetchFuture = fetchFuture;
    }

    @Override
    public final void onComplete(Object obj, Throwable throwable) {
        FetchResult fetchresult = (FetchResult) obj;
        FetchedAdDisplay display = new FetchedAdDisplay(fetchFuture, parent.adapter,
                parent.displayOptions);

        // A null result means the timeout wrapper failed first; the display is marked failed with
        // the cause's message.
        if (fetchresult != null) {
            parent.agent.logger.logDebug("immortalFetchFuture is done! for network: " + parent.model);

            if (fetchresult.success) {
                parent.agent.logger.logDebug("immortalFetchFuture success! for network: " + parent.model);
            } else {
                parent.agent.logger.logDebug("immortalFetchFuture failed! for network: " + parent.model);
            }
        } else {
            parent.agent.logger.logDebugFormat("There was an error while fetching \"%s\" with fo=%s. Error - %s",
                    parent.model,
                    parent.fetchOptions,
                    throwable.getMessage());
            display.fail(throwable.getCause()
                    .getMessage());
        }

        // The waterfall handle records the network and fetch options only for a successful PMN
        // fetch.
        if (parent.adapter instanceof PMNNetworkAdapter && fetchresult != null && fetchresult.success) {
            parent.placementHandle.networkName = parent.model.name;
            parent.placementHandle.fetchOptions = parent.fetchOptions;
        }

        setAuctionResult(display, parent.response,
                parent.demandSource);
    }


    public final AuctionAgent$2 parent;
    public final SettableFuture fetchFuture;

    private void setAuctionResult(FetchedAdDisplay anAbstractDisplay,
                                  AuctionResponse auctionResponse,
                                  String demandSource) {
        FetchResult showResult;
        // Priority is: an explicit failure becomes SKIPPED; an unfinished fetch becomes the
        // adapter's last failure, or TIMEOUT if there is none; otherwise the real result is used,
        // or UNKNOWN if reading it throws.
        if (anAbstractDisplay.failed) {
            showResult = new FetchResult(RequestFailure.SKIPPED, anAbstractDisplay.failureMessage);
        } else if (!anAbstractDisplay.fetchResultFuture.isDone()) {
            FetchFailure lastFetchFailure =
                    anAbstractDisplay.adapter.getLastFetchFailure(anAbstractDisplay.displayOptions);
            FetchFailure failure = lastFetchFailure == null
                    ? new FetchFailure(RequestFailure.TIMEOUT, "Display timed out") : lastFetchFailure;
            showResult = new FetchResult(failure);
        } else {
            try {
                showResult = anAbstractDisplay.fetchResultFuture.get();
            } catch (Exception e) {
                showResult = new FetchResult(RequestFailure.UNKNOWN, e.getMessage());
            }
        }

        final boolean success = showResult != null && showResult.success;

        if (success) {
            String networkName;

            if (Network.FYBERMARKETPLACE.getCanonicalName()
                    .equals(anAbstractDisplay.displayOptions.networkModel.name)) {
                networkName = "Fyber Marketplace";
            } else {
                networkName = " PMN";
            }

            Logger.automation("Auction finished with a " + networkName +
                    " fill for " + anAbstractDisplay.displayOptions.getAdType());
        }

        NetworkResult.Builder networkResult = new NetworkResult.Builder(anAbstractDisplay, showResult)
                .setTrackingUrls(auctionResponse.trackingUrls)
                .setPricingValue(auctionResponse.pricingValue)
                .setDemandSource(demandSource)
                .setImpressionId(auctionResponse.impressionId)
                .setAdvertiserDomain(auctionResponse.advertiserDomain)
                .setCreativeId(auctionResponse.creativeId)
                .setCampaignId(auctionResponse.campaignId);

        // Completes the auction even when the fetch failed, because the failure is carried inside
        // the result; if resultFuture was already completed, this has no effect on the outcome.
        parent.agent.resultFuture.set(networkResult.build());

        parent.agent.logger.logDebugFormat("setAuctionResult finished: %s  - ct: [%s] %s",
                anAbstractDisplay.adapter.getCanonicalName(),
                anAbstractDisplay.displayOptions.getAdType(),
                !anAbstractDisplay.failed ? "success" : "failed: " + anAbstractDisplay.failureMessage);
    }
}
