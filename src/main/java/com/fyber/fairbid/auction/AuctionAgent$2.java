package com.fyber.fairbid.auction;

import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.MediationResult;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Pausable task that starts the adapter when needed, fetches with the model's timeout, and passes
 * the outcome to the result listener.
 */
public final class AuctionAgent$2 extends PausableRunnable {

    public final NetworkModel model;
    public final AuctionAgent agent;
    public final DisplayOptions displayOptions;
    public final MediationResult placementHandle;
    public final AuctionResponse response;
    public final String demandSource;
    public final NetworkAdapter adapter;
    public final FetchOptions fetchOptions;


    public AuctionAgent$2(AuctionAgent auctionAgent, PauseSignal pauseSignal,
                          Executor executorService,
                          NetworkAdapter adapter,
                          FetchOptions fetchOptions,
                          NetworkModel model,
                          DisplayOptions displayOptions,
                          MediationResult placementHandle,
                          AuctionResponse auctionResponse,
                          String demandSource) {
        super(pauseSignal, executorService);
        this.agent = auctionAgent;
        this.adapter = adapter;
        this.fetchOptions = fetchOptions;
        this.model = model;
        this.displayOptions = displayOptions;
        this.placementHandle = placementHandle;
        this.response = auctionResponse;
        this.demandSource = demandSource;
    }

    @Override
    public final void execute() {
        agent.logger.logDebug("startNetworkRequest calling adapter start: " +
                adapter.getCanonicalName() + "[" + fetchOptions.getAdType() + "]" + " fo = " + fetchOptions);

        // Only banner adapters have to finish starting before the fetch; if the start fails or
        // times out, the auction has already failed and nothing is fetched.
        if (agent.placement.placement.adType == Constants.AdType.BANNER) {
            SettableFuture<Boolean> startAdapterFuture =
                    adapter.start();

            if (!agent.waitForAdapterStart(adapter, startAdapterFuture)) {
                return;
            }
        }

        final SettableFuture<FetchResult> immortalFetchFuture =
                adapter.fetch(fetchOptions);
        long fetchTimeoutMillis = model.fetchTimeoutMillis;

        // The adapter's own future stays unbounded; the wrapper completes after fetchTimeoutMillis
        // so the auction does not wait on a stalled network.
        SettableFuture<FetchResult> mortalFetchFuture =
                FutureUtils.withTimeout(immortalFetchFuture, agent.executor,
                        fetchTimeoutMillis, TimeUnit.MILLISECONDS);

        // The original future is passed along, so the result listener can tell a real result from
        // the wrapper's timeout by checking whether that future is done.
        mortalFetchFuture.addListener(new AuctionAgent$2$1(this, immortalFetchFuture), agent.executor);

    }


}
