/*
 * Base class of the network adapters, with one instance per subclass made by
 * createAdapterFromKlass. init stores the configuration and runs onInit only on its first call;
 * start runs onStart only once and completes adapterStarted, which fetch waits on before calling
 * performNetworkFetch. Fills are kept in cachedAds and failures in lastFetchFailures, both under a
 * key of the ad type and network placement id; isReady, getLastFetchFailure and show find them
 * with the same key built from display options. show removes a kept ad, and a kept ad that expires
 * is removed and fetched again with the same options when shouldRefetchOnExpire allows it.
 */
package com.fyber.fairbid.mediation.abstr;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.user.UserInfo;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the network adapters. It is configured once (init runs onInit), started once (start
 * runs onStart), fetches through performNetworkFetch and keeps each fetched ad, by ad type and
 * network placement id, until it is shown or expires.
 */
public abstract class NetworkAdapter {
    /**
     * A plain map: it is only read and written in the static synchronized createAdapterFromKlass.
     */
    private static final Map<Class<? extends NetworkAdapter>, NetworkAdapter> INSTANCES = new HashMap<>();
    /**
     * Shared by every adapter as executorService, so all of them together get these two threads.
     */
    private static final ScheduledExecutorService BACKGROUND = Executors.newScheduledThreadPool(2);
    /**
     * Runs a listener inline, on whichever thread completes the future, so start and fetch results
     * reach onFetched without a hop to another thread.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /**
     * Set to true by start for synchronous adapters or by the subclass itself for asynchronous
     * ones; failed by a ConfigurationError in init or a RuntimeException in onStart.
     */
    protected final SettableFuture<Boolean> adapterStarted = SettableFuture.create();
    protected final ExecutorService uiThreadExecutorService = new MainThreadExecutorService();
    protected final ScheduledExecutorService executorService = BACKGROUND;
    protected final LocationProvider locationProvider = new LocationProvider();
    protected final AdsConfig adsConfig = new AdsConfig();

    /**
     * Flipped once, so onStart runs at most once even when start is called from several threads at
     * the same time.
     */
    private final AtomicBoolean startRequested = new AtomicBoolean();
    /**
     * Both maps use the "adType/placementId" key; a fill removes that key's failure, while a
     * failure leaves any ad kept under the key in place.
     */
    private final Map<String, CachedAd> cachedAds = new ConcurrentHashMap<>();
    private final Map<String, FetchFailure> lastFetchFailures = new ConcurrentHashMap<>();
    /**
     * Volatile because start, fetch and the getters read it without the lock that init writes it
     * under.
     */
    private volatile AdapterConfiguration configuration;
    private volatile ContextReference contextReference;
    /**
     * True only after the first onInit returned normally; later init calls return it unchanged.
     */
    private volatile boolean initialized;

    public static class ConfigurationError extends Exception {
        public ConfigurationError(String message) {
            super(message);
        }
    }

    /**
     * The app's ads settings that networks follow.
     */
    public static final class AdsConfig {
        public boolean childDirected;
    }

    /**
     * The location the network may target with; null when the app has none.
     */
    public static final class LocationProvider {
        public Location location;
    }

    /**
     * The one instance of an adapter class, shared by the adapter pool and the test suite.
     */
    public static synchronized NetworkAdapter createAdapterFromKlass(Class<? extends NetworkAdapter> klass) {
        // Synchronized, so two callers can't each create an instance of one class. A class without
        // a reachable no-argument constructor gives null, and since nothing is stored the next
        // call tries again.
        NetworkAdapter adapter = INSTANCES.get(klass);
        if (adapter == null) {
            try {
                adapter = klass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Logger.error("Could not create the adapter " + klass.getName(), e);
                return null;
            }
            INSTANCES.put(klass, adapter);
        }
        return adapter;
    }

    public abstract boolean areCredentialsAvailable();

    public abstract List<String> getActivities();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities();

    public abstract List<String> getCredentialsInfo();

    public abstract int getIconResource();

    public abstract String getMarketingVersion();

    public abstract Network getNetwork();

    public abstract List<String> getPermissions();

    public abstract boolean isOnBoard();

    public abstract boolean onBackPressed();

    protected abstract void onInit() throws ConfigurationError;

    protected abstract void onStart();

    protected abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    public abstract void setGdprConsent(int consent);

    /**
     * Adapters that complete adapterStarted themselves (from a network callback) say true.
     */
    public boolean isAdapterStartAsync() {
        return false;
    }

    public boolean shouldRefetchOnExpire(CachedAd cachedAd) {
        return true;
    }

    /**
     * Takes the configuration (a later config replaces it) and runs onInit once, then passes on the
     * stored GDPR consent. A ConfigurationError leaves the adapter unusable: its start fails with it.
     */
    public final synchronized boolean init(AdapterConfiguration configuration, ContextReference contextReference) {
        // Only the first call runs onInit; later calls just replace the configuration and context.
        // Example: if the first onInit threw ConfigurationError, initialized stays false, every
        // later init returns false and adapterStarted stays failed.
        boolean first = this.configuration == null;
        this.configuration = configuration;
        this.contextReference = contextReference;
        if (!first) {
            return initialized;
        }
        // Read once, before onInit, so onInit can already use the location.
        locationProvider.location = UserInfo.getLocation();
        try {
            onInit();
        } catch (ConfigurationError e) {
            Logger.error(getMarketingName() + " - configuration error: " + e.getMessage());
            // Failing adapterStarted here makes every later fetch report CONFIGURATION_ERROR
            // without starting the adapter.
            adapterStarted.setException(e);
            return false;
        }
        initialized = true;
        // The consent stored under "gdpr_consent" in the "fairbid.privacy" preferences, or -1 when
        // none is stored; it is passed on only after onInit succeeded.
        setGdprConsent(contextReference.getApp().getSharedPreferences("fairbid.privacy",
                Context.MODE_PRIVATE).getInt("gdpr_consent", -1));
        return true;
    }

    /**
     * Runs onStart on the first call after init; every call then returns adapterStarted.
     */
    public final SettableFuture<Boolean> start() {
        // Without a configuration, init has not run: a new failed future is returned and nothing
        // is stored, so a start after a later init still runs onStart.
        if (configuration == null) {
            SettableFuture<Boolean> notConfigured = SettableFuture.create();
            notConfigured.setException(new ConfigurationError(getMarketingName() + " is not configured"));
            return notConfigured;
        }
        // The isDone check skips onStart when init already failed adapterStarted; startRequested
        // is flipped even then.
        if (startRequested.compareAndSet(false, true) && !adapterStarted.isDone()) {
            try {
                onStart();
                // Asynchronous adapters complete adapterStarted themselves, and fetches wait until
                // they do.
                if (!isAdapterStartAsync()) {
                    adapterStarted.set(true);
                }
            } catch (RuntimeException e) {
                adapterStarted.setException(e);
            }
        }
        return adapterStarted;
    }

    /**
     * Starts the adapter if needed, then fetches. A fill is kept for isReady and show; a failure is
     * kept for getLastFetchFailure.
     */
    public final SettableFuture<FetchResult> fetch(final FetchOptions fetchOptions) {
        final SettableFuture<FetchResult> result = SettableFuture.create();
        // isReady and show find this ad only when the custom placement id here equals the network
        // model's placement id in their display options.
        final String key = key(fetchOptions.getAdType(), fetchOptions.getCustomPlacementId());
        start().addListener(new SettableFuture.Listener<Boolean>() {
            @Override
            public void onComplete(Boolean started, Throwable error) {
                // The network fetch is made only once the adapter has started with true.
                if (Boolean.TRUE.equals(started)) {
                    performNetworkFetch(fetchOptions).addListener(
                            new SettableFuture.Listener<DisplayableFetchResult>() {
                                @Override
                                public void onComplete(DisplayableFetchResult fetchResult, Throwable error) {
                                    onFetched(key, fetchOptions, fetchResult, error, result);
                                }
                            }, DIRECT);
                } else {
                    // A configuration error maps to CONFIGURATION_ERROR and any other start
                    // failure to INTERNAL; a start that completed with false and no error gets the
                    // "did not start" message.
                    RequestFailure failure = error instanceof ConfigurationError
                            ? RequestFailure.CONFIGURATION_ERROR : RequestFailure.INTERNAL;
                    String message = error != null ? error.getMessage() : getMarketingName() + " did not start";
                    onFetched(key, fetchOptions, new DisplayableFetchResult(new FetchFailure(failure, message)),
                            null, result);
                }
            }
        }, DIRECT);
        return result;
    }

    private void onFetched(final String key, final FetchOptions fetchOptions, DisplayableFetchResult fetchResult,
                           Throwable error, SettableFuture<FetchResult> result) {
        // A network fetch that completed with no result becomes an UNKNOWN failure carrying the
        // error's message when there is one.
        if (fetchResult == null) {
            fetchResult = new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN,
                    error != null ? error.getMessage() : "No fetch result"));
        }
        if (fetchResult.success) {
            final CachedAd cachedAd = fetchResult.cachedAd;
            lastFetchFailures.remove(key);
            // A newer fill replaces any ad already kept under the same key.
            cachedAds.put(key, cachedAd);
            cachedAd.setExpiryListener(new CachedAd.ExpiryListener() {
                @Override
                public void onExpired(boolean expired) {
                    // The two-argument remove acts only while this ad is still the kept one: if
                    // show has taken it or a newer fill replaced it, nothing is removed and
                    // nothing is fetched again.
                    if (cachedAds.remove(key, cachedAd) && shouldRefetchOnExpire(cachedAd)) {
                        // The new fetch's future is not read here; its fill only refills the cache
                        // through onFetched.
                        fetch(fetchOptions);
                    }
                }
            });
        } else {
            lastFetchFailures.put(key, fetchResult.getFetchFailure());
        }
        // Set last, after the cache is updated, so a caller that sees a fill finds isReady already
        // true for it.
        result.set(fetchResult);
    }

    public boolean isReady(DisplayOptions displayOptions) {
        return cachedAds.containsKey(key(displayOptions));
    }

    public final FetchFailure getLastFetchFailure(DisplayOptions displayOptions) {
        return lastFetchFailures.get(key(displayOptions));
    }

    /**
     * Shows the kept ad once; with none kept, the display reports NOT_READY.
     */
    public final AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult,
                                DisplayOptions displayOptions) {
        // Removing before showing makes each kept ad show once and stops its expiry listener from
        // fetching it again.
        CachedAd cachedAd = cachedAds.remove(key(displayOptions));
        if (cachedAd != null) {
            return cachedAd.show(mediationRequest, mediationResult, displayOptions);
        }
        // An empty display whose event stream reports NOT_READY, so callers get a display object
        // in every case.
        AdDisplay adDisplay = AdDisplay.newBuilder().build();
        adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        return adDisplay;
    }

    public final String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public final String getMarketingName() {
        return getNetwork().getMarketingName();
    }

    public final AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public final ContextReference getContextReference() {
        return contextReference;
    }

    /**
     * True when the adapter has no configuration or the key's value is null or empty.
     */
    protected final boolean isConfigEmpty(String key) {
        return configuration == null || TextUtils.isEmpty(configuration.getValue(key));
    }

    /**
     * Display options without a network model give the key "adType/null", which only matches a
     * fetch whose placement id was also null.
     */
    private static String key(DisplayOptions displayOptions) {
        return key(displayOptions.getAdType(),
                displayOptions.networkModel != null ? displayOptions.networkModel.placementId : null);
    }

    /**
     * An ad type printing as BANNER with id 123 gives "BANNER/123".
     */
    private static String key(Constants.AdType adType, String placementId) {
        return adType + "/" + placementId;
    }

    /**
     * Runs tasks in order on the main looper.
     */
    private static final class MainThreadExecutorService extends AbstractExecutorService {
        /**
         * Tasks are posted to the main looper and run there in the order they were posted.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }

        /**
         * The executor only posts to the main looper, which it does not stop: shutdown does
         * nothing, and it never reports itself shut down or terminated.
         */
        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    }
}
