/*
 * Runs one auction for a placement and reports its outcome through resultFuture. requestAuction
 * collects bidding info from programmatic adapters, posts an exchange request, and blocks until a
 * response arrives or the remaining auction time runs out. It then parses the response into an
 * AuctionResponse and validates it. A TMN win completes at once with the local winner; otherwise a
 * network model and adapter are resolved and a NetworkRequestTask fetches the ad, and
 * FetchResultListener turns that fetch into a NetworkResult. getRemainingTime reads startTime, so
 * startTime must hold the auction start before requestAuction runs.
 */
package com.fyber.fairbid.auction;

import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.FutureUtils;
import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.common.net.APIClient;
import com.fyber.fairbid.fullscreen.SessionConfig;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.JsonUtils;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.TrackingUrls;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.FetchedAdDisplay;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.events.AuctionEvents;
import com.fyber.fairbid.mediation.pmn.PMNNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.mediation.pmn.PmnReportParams;
import com.fyber.fairbid.mediation.pmn.PmnTracker;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.ads.PmnAd;
import com.fyber.fairbid.sdk.ads.PlacementMediationRequest;
import com.fyber.fairbid.sdk.placements.AuctionTimer;
import com.fyber.fairbid.sdk.placements.PlacementRequest;
import com.fyber.inneractive.sdk.f.a;
import com.fyber.inneractive.sdk.f.g;
import com.fyber.inneractive.sdk.f.h;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-auction state: the placement, the adapters and the single resultFuture that every success
 * and failure path completes. The code treats a true return from setException as "this path failed
 * the auction first", and sends timeout events only in that case.
 */
public final class AuctionAgent {

    public final AdapterPool adapterPool;

    /**
     * Supplies the total auction budget in milliseconds through getTimeout; getRemainingTime
     * subtracts elapsed time from it.
     */
    public AuctionTimer timer;

    public final PlacementRequest placement;

    /**
     * Epoch milliseconds, compared against System.currentTimeMillis in getRemainingTime.
     */
    public long startTime;

    public final PauseSignal pauseSignal;

    /**
     * Runs the fetch-timeout wrapper and the fetch listeners, and is passed to each
     * NetworkRequestTask.
     */
    public final ScheduledExecutorService executor;

    public ContextReference contextReference;

    /**
     * Completed by whichever path finishes first: a parse or validation error, a TMN win, a fetch
     * result, an adapter start failure, or TimeoutListener.
     */
    public SettableFuture<NetworkResult> resultFuture = SettableFuture.create();
    public final AuctionAgentLogger logger;

    public AuctionAgent(AuctionTimer timer,
                        PlacementRequest placement,
                        AdapterPool adapterPool, PauseSignal pauseSignal,
                        ScheduledExecutorService executor, ContextReference contextReference) {
        this.timer = timer;
        this.placement = placement;
        this.adapterPool = adapterPool;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
        this.contextReference = contextReference;

        // The logger receives both the placement and this agent, so it is built only after every
        // field it could read has been assigned.
        logger = new AuctionAgentLogger(placement, this);
        logger.logDebug("new agent created " + placement);
    }

    /**
     * Budget left in milliseconds; for example, startTime 1000, timeout 3000 and now 2500 give
     * 1500. Once the budget is spent the value is zero or negative.
     */
    public final long getRemainingTime() {
        return startTime + timer.getTimeout() - System.currentTimeMillis();
    }

    /**
     * Kicks the auction off. Sends an exchange request
     *
     * @param placementHandle The current placement handle
     */
    public final void requestAuction(final MediationResult placementHandle) {
        logger.logDebugFormat("Requesting %s from Fyber Marketplace",
                placement.placement.adType.toString()
                        .toLowerCase(Locale.ENGLISH));

        // Get the pmn networks info to be sent to the exchange
        List<NetworkModel> models = placement.networkModels;
        // Only adapters that are PMNNetworkAdapter and return non-null info are sent to the
        // exchange. Models with no pooled adapter are skipped silently, and non-PMN adapters are
        // only logged.
        List<PMNNetworkInfo> pmnServerBiddingNetworks = new ArrayList<>();
        for (NetworkModel networkModel : models) {
            PMNNetworkInfo networkInfo;

            NetworkAdapter networkAdapter = adapterPool.getAdapter(networkModel.name);
            if (networkAdapter == null) {
                continue;
            }

            if (networkAdapter instanceof PMNNetworkAdapter) {
                PMNNetworkAdapter pmnNetworkAdapter =
                        (PMNNetworkAdapter) networkAdapter;

                networkInfo = pmnNetworkAdapter.getPmnNetworkInfo(
                        networkModel, placement.placement.adType);

                if (networkInfo != null) {
                    pmnServerBiddingNetworks.add(networkInfo);
                }
            } else {
                logger.logDebug(
                        "NetworkModel[ " + networkModel.name + "] is defined" +
                                " as PMN, but does not support it!");
            }
        }

        // Add all exchanges body params
        ExchangeRequestParams params = new ExchangeRequestParams()
                .addClientParams(contextReference)
                .addSdkParams()
                .addDeviceParams()
                .addLocationParams()
                .addRequestParams()
                .addUnitParams(placement.placement.id, placement.adUnit.id)
                .addMediationAuctionData(placementHandle, placement,
                        pmnServerBiddingNetworks);

        // If a custom Marketplace exchange endpoint is set, use it instead of the default
        String customEndpoint = System.getProperty("fairbid.exchange.endpoint");
        // An unset or empty system property both fall back to the placement's own exchange URL.
        String marketplaceUrl = TextUtils.isEmpty(customEndpoint) ?
                placement.exchangeUrl :
                customEndpoint;

        // The callback completes this future and also keeps statusCode, error and headers, which
        // the failure branches below read after the wait.
        SettableFuture<ExchangeResponse> exchangeFuture = SettableFuture.create();
        ExchangeCallback callback = new ExchangeCallback(exchangeFuture);

        logger.logDebugFormat("Performing http request - %s", marketplaceUrl);

        APIClient.post(contextReference.getApp(),
                marketplaceUrl, params, callback);

        ExchangeResponse exchangeResponse = null;

        try {
            // Blocks the calling thread for at most the remaining auction time. Any exception
            // leaves exchangeResponse null, which sends control to the no-response branch at the
            // end.
            exchangeResponse = exchangeFuture.get(getRemainingTime(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            logger.logDebug("Auction request timed out");

            // A timeout is still reported as a parsing failure, with reason "tta". The timeout
            // event follows only if this call was the first to fail resultFuture.
            AuctionEvents.getInstance().sendParsingFailed(callback, "tta");

            if (resultFuture.setException(e)) {
                AuctionEvents.getInstance().sendAuctionTimeout(callback,
                        placement.placement.id);
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.logDebugFormat("Auction - exception performing the request %s", e.getLocalizedMessage());

            AuctionEvents.getInstance().sendParsingFailed(callback, "exception");

            // A 204 status is logged for automation as a no-fill, but it still fails the auction
            // like any other exception.
            if (callback.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                Logger.automation("Auction finished with no fill for " +
                        placementHandle.placement.adType);
            }

            if (resultFuture.setException(e)) {
                // Handle potential server error
                // and see if this was a timeout
                if ((e.getCause() != null &&
                        e.getCause().getCause() instanceof SocketTimeoutException)) {
                    AuctionEvents.getInstance().sendAuctionTimeout(callback,
                            placement.placement.id);
                } else {
                    int statusCode = callback.statusCode;
                    // For example, status 500 sends a server-error event carrying the placement id
                    // and 500. Status 200 with no callback error sends nothing more.
                    if (!(statusCode >= 200 && statusCode < 300 && callback.error == null)) {
                        AuctionEvents.getInstance();
                        int placementId = placement.placement.id;
                        PmnReportParams serverErrorTracking = AuctionEvents.fromHeaders(callback);
                        h.b eventParams = new h.b();
                        eventParams.a("placement_id", placementId);
                        eventParams.a("status_code", callback.statusCode);
                        AuctionEvents.EventSender.send(g.FAIRBID_AUCTION_SERVER_ERROR,
                                eventParams, serverErrorTracking);
                    }
                }
            }
        }

        if (exchangeResponse != null) {
            try {
                logger.logDebugFormat("Request success - returned response - %s", exchangeResponse.body.toString());

                // Built from the response headers with an empty second argument. The same tracking
                // is used for the discard report and for the programmatic request below.
                PmnReportParams pmnOpenBiddingTracking =
                        AuctionEvents.fromResponseMap(
                                exchangeResponse.headers, "");

                // Report a fill that is already available locally as discarded
                dispatchPmnResponse(pmnOpenBiddingTracking);

                JSONObject body = exchangeResponse.body;
                Map<String, String> headers = exchangeResponse.headers;

                // Resolve the demand type from the ad type header
                int adTypeValue = AuctionResponse.parseAdType(headers);
                ReturnedAdType returnedAdType = ReturnedAdType.fromValue(adTypeValue);

                int demandType;
                if (returnedAdType != null) {
                    if (returnedAdType == ReturnedAdType.RETURNED_ADTYPE_PMN) {
                        demandType = NetworkModel.Type.PMN;
                    } else {
                        demandType = NetworkModel.Type.EXCHANGE;
                    }
                } else if (adTypeValue == 14) {
                    // ad type 14 marks a TMN fill
                    demandType = NetworkModel.Type.TMN;
                } else {
                    demandType = 0;
                }

                TrackingUrls trackingUrls;
                // Exchange fills keep the default impression and click URLs and take only the
                // completion URL from the body; other demand uses all tracking URLs from the
                // body.
                if (demandType == NetworkModel.Type.EXCHANGE) {
                    TrackingUrls defaultUrls = TrackingUrls.DEFAULT;
                    String completionUrl = TrackingUrls.fromJson(body).completionUrl;
                    trackingUrls = new TrackingUrls(defaultUrls.impressionUrl, defaultUrls.clickUrl,
                            completionUrl);
                } else {
                    trackingUrls = TrackingUrls.fromJson(body);
                }

                String sessionId = headers.get(a.SESSION_ID.v);
                // Defaults to 0.0 when no pricing_value is found under "auction".
                double pricingValue = JsonUtils.optJsonObject(body, "auction")
                        .optDouble("pricing_value", 0.0);

                AuctionResponse auctionResponse;
                // A TMN response carries only the session, the tracking URLs and the price.
                // Markup, ad and auction JSON are not read for it.
                if (demandType == NetworkModel.Type.TMN) {
                    auctionResponse = new AuctionResponse(sessionId, NetworkModel.Type.TMN, trackingUrls,
                            pricingValue);
                } else {
                    boolean hasAd = body.has("ad");
                    JSONObject auctionJson = body.optJSONObject("auction");
                    JSONObject fallbackJson = body.optJSONObject("mediation_fallback");
                    TrackingUrls fallbackTrackingUrls;
                    if (fallbackJson != null) {
                        fallbackTrackingUrls = TrackingUrls.fromJson(fallbackJson);
                    } else {
                        fallbackTrackingUrls = null;
                    }
                    // The markup stays null when no value is found, and the validation below turns
                    // that into a JSONException.
                    String markup = JsonUtils.optJsonObject(body, "ad").optString("markup", null);

                    if (demandType == NetworkModel.Type.EXCHANGE) {
                        String advertiserDomain = headers.get(a.AD_DOMAIN.v);
                        String creativeId = headers.get(a.CREATIVE_ID.v);
                        String campaignId = headers.get(a.CAMPAIGN_ID.v);
                        String adNetwork = headers.get(a.AD_NETWORK.v);
                        auctionResponse = new AuctionResponse(sessionId, NetworkModel.Type.EXCHANGE,
                                trackingUrls, advertiserDomain, creativeId, campaignId, adNetwork,
                                pricingValue, hasAd, auctionJson, returnedAdType, fallbackTrackingUrls, markup);
                    } else if (demandType == NetworkModel.Type.PMN) {
                        JSONObject pmnJson = JsonUtils.optJsonObject(body, "pmn");
                        auctionResponse = new AuctionResponse(sessionId, NetworkModel.Type.PMN,
                                trackingUrls, pmnJson, pricingValue, hasAd, auctionJson, returnedAdType,
                                fallbackTrackingUrls, markup);
                    } else {
                        // Reached only when demandType is 0, which the first outcome check reports
                        // as an unreadable ad type.
                        auctionResponse = new AuctionResponse();
                    }
                }

                AuctionResponse.Outcome outcome;

                if (auctionResponse.demandType == 0) {
                    outcome = new AuctionResponse.Outcome(
                            "There was an error retrieving the ad type from the response");
                }
                //if we have fill
                else if (auctionResponse.demandType == NetworkModel.Type.TMN) {
                    String impressionUrl =
                            auctionResponse.trackingUrls.impressionUrl;
                    String clickUrl =
                            auctionResponse.trackingUrls.clickUrl;

                    if (TextUtils.isEmpty(impressionUrl)) {
                        outcome = new AuctionResponse.Outcome("Missing tracking impression url");
                    } else if (TextUtils.isEmpty(clickUrl)) {
                        outcome = new AuctionResponse.Outcome("Missing tracking click url");
                    } else {
                        outcome = new AuctionResponse.Outcome();
                    }

                } else {
                    // Checks run in a fixed order: markup, auction, ad, then pmn. A missing markup
                    // or pmn throws to the JSONException catch, which sends a parse event. The
                    // other misses only fail resultFuture with a message.
                    if (auctionResponse.markup == null) {
                        throw new JSONException(
                                "Missing 'markup' key from the response");
                    } else if (auctionResponse.auction == null) {
                        outcome = new AuctionResponse.Outcome("Missing 'auction' key from the response");
                    } else if (!auctionResponse.hasAd) {
                        outcome = new AuctionResponse.Outcome("Missing 'ad' key from the response");
                    } else if (auctionResponse.demandType == NetworkModel.Type.PMN &&
                            auctionResponse.pmn == null) {
                        throw new JSONException(
                                "Missing 'pmn' key from the response");
                    } else {
                        outcome = new AuctionResponse.Outcome();
                    }
                }

                final boolean success = outcome.success;

                // A failed outcome completes the auction with an exception carrying the outcome
                // text; no event is sent on this path.
                if (!success) {
                    String errorMessage = outcome.error;
                    resultFuture.setException(new Exception(errorMessage));
                    return;
                }

                boolean fullyLocalFill =
                        auctionResponse.demandType == NetworkModel.Type.TMN;

                //if there's no tmn fill locally, and the exchange replies
                //with a tmn fill, we should understand this as a protocol error
                if (fullyLocalFill) {
                    // A TMN win reuses the locally held winner, after attaching the exchange's
                    // tracking URLs and impression id to the handle. Without a local TMN fill, the
                    // reply is treated as a protocol error.
                    if (!placementHandle.hasTmnFill()) {
                        resultFuture.setException(new Exception("Auction replied with a" +
                                " TMN fill but there is no local TMN fill"));
                        return;
                    } else {
                        placementHandle.setTrackingUrls(auctionResponse.trackingUrls);
                        placementHandle.setImpressionId(auctionResponse.impressionId);

                        Logger.automation("Auction finished with a TMN fill for " +
                                placementHandle.placement.adType);
                        resultFuture.set(placementHandle.winner);
                    }
                    return;
                }

                String impressionId = auctionResponse.impressionId;
                TrackingUrls remoteTrackingUrls = auctionResponse.fallbackTrackingUrls;
                ReturnedAdType inneractiveAdType = auctionResponse.returnedAdType;

                boolean remoteTrackingInfoAvailable =
                        remoteTrackingUrls != null;

                // Tracking from "mediation_fallback" replaces the handle's URLs only when the body
                // contains that object.
                if (remoteTrackingInfoAvailable) {
                    placementHandle.setTrackingUrls(remoteTrackingUrls);
                    placementHandle.setImpressionId(impressionId);
                }

                /*
                    pmn call
                 */
                if (inneractiveAdType == ReturnedAdType.RETURNED_ADTYPE_PMN) {
                    processExchangeAdResponseProgrammatic(
                            auctionResponse.pmn,
                            placementHandle, auctionResponse.markup,
                            auctionResponse.pricingValue,
                            pmnOpenBiddingTracking,
                            auctionResponse
                    );
                } else {
                    /*
                        Network
                     */
                    SessionConfig sessionConfig = new SessionConfig(
                            auctionResponse.auction,
                            auctionResponse.pricingValue,
                            auctionResponse.markup,
                            inneractiveAdType,
                            exchangeResponse.headers,
                            params,
                            marketplaceUrl
                    );

                    // The name from the session config must equal a model name exactly
                    // (case-sensitive), unlike findPlacementId, which ignores case.
                    NetworkModel networkModel = findNetworkModel(sessionConfig.networkName);

                    NetworkAdapter adapter = networkModel != null ? adapterPool.getAdapter(networkModel.name) : null;

                    // A missing model or adapter fails the auction instead of fetching.
                    if (adapter == null) {
                        resultFuture.setException(new Exception("Exchange adapter is missing"));
                        return;
                    }

                    FetchOptions.Builder foBuilder = FetchOptions.builder(
                            networkModel.name, placement.placement.adType);

                    foBuilder.placementId = networkModel.placementId;
                    foBuilder.isExchange = true;
                    foBuilder.sessionConfig = sessionConfig;
                    foBuilder.refreshRate = placement.placement.refreshRate;

                    // Only the marketplace adapter receives a PlacementMediationRequest, which
                    // wraps the placement's mediation request together with the handle.
                    if (adapter.getCanonicalName().equals(Network.FYBERMARKETPLACE
                            .getCanonicalName())) {
                        MediationRequest mediationRequest =
                                placement.mediationRequest;

                        foBuilder.mediationRequest = new PlacementMediationRequest(
                                mediationRequest,
                                placementHandle);
                    }


                    FetchOptions fo = foBuilder.build();
                    DisplayOptions displayOptions = buildDisplayOptions(
                            networkModel
                    );

                    logger.logDebug(
                            "processExchangeResponse [" + displayOptions.getAdType() + "]");

                    // Exchange fills use the demand source from the response; programmatic fills
                    // pass the adapter's marketing name plus " bidder" instead.
                    startNetworkRequest(adapter, networkModel, fo, displayOptions, placementHandle,
                            auctionResponse, auctionResponse.demandSource);

                }
            } catch (JSONException e) {
                // Catches JSONException from the parsing block and from the programmatic path,
                // which reports the error and then rethrows it here.
                logger.logDebugFormat("Error parsing the response - %s", e.getLocalizedMessage());

                AuctionEvents.getInstance().sendParsingFailed(callback, "parse");
                resultFuture.setException(e);
            }
        } else {
            // With no response, a parse event is sent only when the callback's error is a
            // JSONException. The discard check still runs, with null tracking.
            if (callback.error instanceof JSONException) {
                AuctionEvents.getInstance().sendParsingFailed(callback, "parse");
            }
            dispatchPmnResponse(null);
        }
    }

    /**
     * Display options take the ad type and refresh rate from the placement and attach the given
     * model.
     */
    private DisplayOptions buildDisplayOptions(NetworkModel model) {
        DisplayOptions.Builder builder = DisplayOptions.builder(placement.placement.adType);
        builder.refreshRate = placement.placement.refreshRate;
        builder.networkModel = model;
        return builder.build();
    }

    /**
     * Builds a marketplace model from the placement's ad unit id and refresh rate, empty list and
     * map arguments, and the given ecpm. In this class it is built only by dispatchPmnResponse,
     * with ecpm 0, to obtain display options and a name for discard events.
     */
    private NetworkModel createFyberModel(double ecpm) {
        return new NetworkModel(
                Network.FYBERMARKETPLACE.getCanonicalName(),
                -1,
                NetworkModel.Type.EXCHANGE,
                placement.adUnit.id,
                String.valueOf(placement.placement.refreshRate),
                Collections.emptyList(),
                Collections.emptyMap(),
                ecpm
        );
    }

    /**
     * Returns the first model whose name equals canonicalName, or null when none matches; every
     * caller turns null into a failed auction.
     */
    private NetworkModel findNetworkModel(String canonicalName) {
        for (NetworkModel model : placement.networkModels) {
            if (canonicalName.equals(model.name)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Hands the fetch to a NetworkRequestTask built with the agent's pause signal and executor,
     * and calls its run method directly.
     */
    private void startNetworkRequest(NetworkAdapter adapter,
                                     NetworkModel networkModel,
                                     FetchOptions fo,
                                     DisplayOptions displayOptions,
                                     MediationResult placementHandle,
                                     AuctionResponse auctionResponse,
                                     String demandSource) {
        logger.logDebug(
                "startNetworkRequest called for adapter: " + adapter.getCanonicalName() +
                        "[" + fo.getAdType() + "]");

        new NetworkRequestTask(this, pauseSignal, executor, adapter, fo, networkModel, displayOptions,
                placementHandle, auctionResponse, demandSource).run();
    }

    /**
     * Builds a PmnAd from pmn_id, the markup, the price and the session, auction and request ids
     * of the tracking. getString throws JSONException when pmn_id is missing; that error is
     * reported with the placement id and rethrown to requestAuction.
     */
    private void processExchangeAdResponseProgrammatic(JSONObject network,
                                                       MediationResult placementHandle,
                                                       String markup,
                                                       double pricingValue,
                                                       PmnReportParams baseTracking,
                                                       AuctionResponse auctionResponse) throws JSONException {
        try {
            PmnAd pmnAd = new PmnAd();
            pmnAd.pmnId = network.getString("pmn_id");
            pmnAd.bidResponse = markup;
            pmnAd.pricingValue = pricingValue;
            pmnAd.sessionId = baseTracking.sessionId;
            pmnAd.auctionId = baseTracking.auctionId;
            pmnAd.requestId = baseTracking.requestId;

            logger.logDebug("processProgrammaticResponse called for : [" + pmnAd + "]");

            final String canonicalName = pmnAd.pmnId;

            NetworkAdapter adapter =
                    adapterPool.getAdapter(canonicalName);

            // A null adapter also fails this instanceof check, so an unknown pmn_id and a non-PMN
            // adapter both end in the same error report and failed auction.
            if (adapter instanceof PMNNetworkAdapter) {
                NetworkModel networkModel = findNetworkModel(adapter.getCanonicalName());

                if (networkModel != null) {
                    DisplayOptions displayOptions = buildDisplayOptions(networkModel);

                    PMNNetworkInfo networkInfo =
                            ((PMNNetworkAdapter) adapter).getPmnNetworkInfo(networkModel,
                                    placement.placement.adType);

                    // Missing network info is only reported; the fetch still goes ahead, with
                    // biddingData left unset.
                    if (networkInfo != null) {
                        pmnAd.biddingData = networkInfo.pmnSession;
                    } else {
                        PmnTracker.reportError(baseTracking, findPlacementId(baseTracking.networkName),
                                "Pmn Network info is null");
                    }

                    FetchOptions.Builder foBuilder = FetchOptions.builder(
                            networkModel.name, placement.placement.adType);

                    foBuilder.placementId = networkModel.placementId;
                    // The model's placement id is copied into both the fetch options and the
                    // PmnAd.
                    pmnAd.placementId = networkModel.placementId;
                    foBuilder.isExchange = true;
                    foBuilder.pmnAd = pmnAd;
                    foBuilder.refreshRate = placement.placement.refreshRate;

                    FetchOptions fo = foBuilder.build();

                    // The request is reported before the fetch starts, so a request event exists
                    // even when the fetch later fails.
                    PmnTracker.reportRequest(pmnAd, baseTracking);

                    logger.logDebug(
                            "processExchangeAdResponseProgrammatic success for network: " + pmnAd.pmnId +
                                    " [" + displayOptions.getAdType() + "]");

                    startNetworkRequest(adapter, networkModel, fo, displayOptions, placementHandle,
                            auctionResponse,
                            adapter.getMarketingName() + " bidder");

                } else {

                    PmnTracker.reportError(baseTracking, findPlacementId(baseTracking.networkName),
                            "Pmn Network model is null");

                    String errorMessage = "There was an issue retrieving the proper network" +
                            " configuration from the waterfall";
                    logger.logDebug(errorMessage);
                    resultFuture.setException(new Exception(errorMessage));
                }
            } else {
                PmnTracker.reportError(baseTracking, findPlacementId(baseTracking.networkName),
                        "Adapter is not instance of PMNNetworkAdapter");

                String errorMessage = "processExchangeAdResponseProgrammatic" +
                        " cannot find PMN adapter for " + canonicalName;
                logger.logDebug(errorMessage);
                resultFuture.setException(new Exception(errorMessage));
            }
        } catch (JSONException e) {
            PmnTracker.reportError(baseTracking, findPlacementId(baseTracking.networkName),
                    e.getMessage());
            throw e;
        }
    }

    /**
     * Waits a fixed 7 seconds for the adapter to start. Interruption, an execution error or a
     * timeout all fail the auction with a TimeoutException message and return false, so the caller
     * stops before fetching. In this class it is called only for banner placements.
     */
    public final boolean waitForAdapterStart(NetworkAdapter adapter,
                                             SettableFuture<Boolean> startAdapterFuture) {
        final int BANNER_ADAPTER_RESPONSE_TIMEOUT_SEC = 7;

        try {
            startAdapterFuture.get(BANNER_ADAPTER_RESPONSE_TIMEOUT_SEC,
                    TimeUnit.SECONDS);
            return true;
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            String errorMessage =
                    String.format(Locale.ENGLISH,
                            "Timeout of %d seconds occurred while starting " +
                                    "adapter %s for banners - %s",
                            BANNER_ADAPTER_RESPONSE_TIMEOUT_SEC,
                            adapter.getCanonicalName(),
                            e.getLocalizedMessage());

            logger.logDebug(errorMessage);

            resultFuture.setException(new TimeoutException(errorMessage));

            return false;
        }
    }

    /**
     * Sends at most one fill-discarded event and only when the marketplace adapter is pooled. If
     * that adapter is ready, the event carries the marketplace model's name. Otherwise it carries
     * the first model whose adapter is pooled and ready and which is programmatic. Tracking is
     * null when no exchange response arrived.
     */
    private void dispatchPmnResponse(PmnReportParams tracking) {
        // Check if the network is available in order to discard the pmn open bidding
        final NetworkModel model = createFyberModel(0);
        NetworkAdapter fairBidAdapter =
                adapterPool.getAdapter(Network.FYBERMARKETPLACE.getCanonicalName());

        if (fairBidAdapter != null) {
            // If the marketplace is available then discard any potential open
            // bidding fill
            DisplayOptions fyberMarketplaceDisplayOptions =
                    buildDisplayOptions(model);

            final boolean fyberIsReady =
                    fairBidAdapter.isReady(fyberMarketplaceDisplayOptions);

            if (!fyberIsReady) {
                // The first step is to check if there is any pmn
                // network before discarding the fill
                for (NetworkModel pmnModel : placement.networkModels) {
                    NetworkAdapter pmnNetworkAdapter = adapterPool.getAdapter(pmnModel.name);

                    if (pmnNetworkAdapter != null) {
                        DisplayOptions pmnDisplayOptions =
                                buildDisplayOptions(pmnModel);

                        boolean isPMNAvailable =
                                pmnNetworkAdapter.isReady(pmnDisplayOptions);

                        // The return ends the scan after the first matching model, so later ready
                        // programmatic models get no event.
                        if (isPMNAvailable && pmnModel.isProgrammatic()) {
                            AuctionEvents.getInstance()
                                    .sendFillDiscarded(pmnModel.name, tracking);
                            return;
                        }
                    }
                }
            } else {
                AuctionEvents.getInstance()
                        .sendFillDiscarded(model.name, tracking);
            }
        }
    }

    /**
     * The matching model's placementId, found by case-insensitive name, or "UNKNOWN" if none
     * matches.
     */
    private String findPlacementId(String canonicalName) {
        for (NetworkModel networkModel : placement.networkModels) {
            if (networkModel.name.equalsIgnoreCase(canonicalName)) {
                return networkModel.placementId;
            }
        }
        return "UNKNOWN";
    }

    /**
     * Fails the auction with a TimeoutException when the watched future completes exceptionally; a
     * normal completion does nothing. The timeout event has no callback, and it is sent only if
     * this listener failed resultFuture first.
     */
    public static final class TimeoutListener implements SettableFuture.Listener {
        public final AuctionAgent agent;

        public TimeoutListener(AuctionAgent agent) {
            this.agent = agent;
        }

        @Override
        public final void onComplete(Object obj, Throwable throwable) {
            if (throwable != null) {
                if (agent.resultFuture.setException(new TimeoutException("Auction timeout - " + throwable))) {
                    AuctionEvents.getInstance().sendAuctionTimeout(null, agent.placement.placement.id);
                }
            }
        }
    }

    /**
     * Carries everything one fetch needs. Its execute method starts banner adapters, fetches with
     * the model's timeout, and attaches a FetchResultListener.
     */
    public static final class NetworkRequestTask extends PausableRunnable {

        public final NetworkModel model;
        public final AuctionAgent agent;
        public final DisplayOptions displayOptions;
        public final MediationResult placementHandle;
        public final AuctionResponse response;
        public final String demandSource;
        public final NetworkAdapter adapter;
        public final FetchOptions fetchOptions;


        public NetworkRequestTask(AuctionAgent auctionAgent, PauseSignal pauseSignal,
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

            // Only banner placements wait for adapter.start; on failure waitForAdapterStart has
            // already failed the auction, so execute just returns.
            if (agent.placement.placement.adType == Constants.AdType.BANNER) {
                SettableFuture<Boolean> startAdapterFuture =
                        adapter.start();

                if (!agent.waitForAdapterStart(adapter, startAdapterFuture)) {
                    return;
                }
            }

            // The adapter's own future is wrapped with model.fetchTimeoutMillis. The listener
            // still gets the unwrapped future, so it can tell a timeout (unwrapped future not yet
            // done) from a finished fetch.
            final SettableFuture<FetchResult> immortalFetchFuture =
                    adapter.fetch(fetchOptions);
            long fetchTimeoutMillis = model.fetchTimeoutMillis;

            SettableFuture<FetchResult> mortalFetchFuture =
                    FutureUtils.withTimeout(immortalFetchFuture, agent.executor,
                            fetchTimeoutMillis, TimeUnit.MILLISECONDS);

            mortalFetchFuture.addListener(new FetchResultListener(this, immortalFetchFuture), agent.executor);

        }


    }

    /**
     * Runs when the time-limited fetch completes, by result or by timeout or failure, and always
     * ends by completing the auction through setAuctionResult.
     */
    public static final class FetchResultListener implements SettableFuture.Listener {

        public FetchResultListener(NetworkRequestTask task, SettableFuture fetchFuture) {
            this.parent = task;
            this.fetchFuture = fetchFuture;
        }

        @Override
        public final void onComplete(Object result, Throwable throwable) {
            // A null result is treated as a failure: the throwable is logged, and its cause's
            // message marks the display as failed.
            FetchResult fetchResult = (FetchResult) result;
            FetchedAdDisplay display = new FetchedAdDisplay(fetchFuture, parent.adapter,
                    parent.displayOptions);

            if (fetchResult != null) {
                parent.agent.logger.logDebug("immortalFetchFuture is done! for network: " + parent.model);

                if (fetchResult.success) {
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

            // Only a successful programmatic fetch records the network name and fetch options on
            // the handle.
            if (parent.adapter instanceof PMNNetworkAdapter && fetchResult != null && fetchResult.success) {
                parent.placementHandle.networkName = parent.model.name;
                parent.placementHandle.fetchOptions = parent.fetchOptions;
            }

            setAuctionResult(display, parent.response,
                    parent.demandSource);
        }


        public final NetworkRequestTask parent;
        public final SettableFuture fetchFuture;

        /**
         * Picks the fetch result in three cases. A failed display gives SKIPPED with its message.
         * An unfinished fetch gives the adapter's last fetch failure, or TIMEOUT "Display timed
         * out" when there is none. A finished fetch gives its value, and an exception from get
         * becomes UNKNOWN.
         */
        private void setAuctionResult(FetchedAdDisplay display,
                                      AuctionResponse auctionResponse,
                                      String demandSource) {
            FetchResult showResult;
            if (display.failed) {
                showResult = new FetchResult(RequestFailure.SKIPPED, display.failureMessage);
            } else if (!display.fetchResultFuture.isDone()) {
                FetchFailure lastFetchFailure =
                        display.adapter.getLastFetchFailure(display.displayOptions);
                FetchFailure failure = lastFetchFailure == null
                        ? new FetchFailure(RequestFailure.TIMEOUT, "Display timed out") : lastFetchFailure;
                showResult = new FetchResult(failure);
            } else {
                try {
                    showResult = display.fetchResultFuture.get();
                } catch (Exception e) {
                    showResult = new FetchResult(RequestFailure.UNKNOWN, e.getMessage());
                }
            }

            final boolean success = showResult != null && showResult.success;

            if (success) {
                String networkName;

                // This choice only picks the label for the automation log line, based on whether
                // the display's model is the marketplace network.
                if (Network.FYBERMARKETPLACE.getCanonicalName()
                        .equals(display.displayOptions.networkModel.name)) {
                    networkName = "Fyber Marketplace";
                } else {
                    networkName = " PMN";
                }

                Logger.automation("Auction finished with a " + networkName +
                        " fill for " + display.displayOptions.getAdType());
            }

            // The result is built even on failure: the fetch outcome is paired with the response's
            // tracking, price, impression id and creative metadata, plus the demand source.
            NetworkResult.Builder networkResult = new NetworkResult.Builder(display, showResult)
                    .setTrackingUrls(auctionResponse.trackingUrls)
                    .setPricingValue(auctionResponse.pricingValue)
                    .setDemandSource(demandSource)
                    .setImpressionId(auctionResponse.impressionId)
                    .setAdvertiserDomain(auctionResponse.advertiserDomain)
                    .setCreativeId(auctionResponse.creativeId)
                    .setCampaignId(auctionResponse.campaignId);

            // The auction completes with a NetworkResult whether the fetch succeeded or not;
            // success is read from the fetch result inside it.
            parent.agent.resultFuture.set(networkResult.build());

            parent.agent.logger.logDebugFormat("setAuctionResult finished: %s  - ct: [%s] %s",
                    display.adapter.getCanonicalName(),
                    display.displayOptions.getAdType(),
                    !display.failed ? "success" : "failed: " + display.failureMessage);
        }
    }
}
