/*
 * Singleton that builds the test suite's list of network adapters and keeps their AdapterInfo
 * status up to date. The constructor instantiates every scanned adapter except InternalAdapter
 * ones and creates one AdapterInfo per adapter, sorted by marketing name. It then requests the
 * mediation config at once and again on every config change. Config results update enabled and
 * credential state, while an executor task checks manifest activities and permissions. Each update
 * is published as messages on CallbackRegistry's main-thread handler, and AdapterInfo entries are
 * matched to adapters by marketing name.
 */
package com.fyber.fairbid.sdk.testsuite.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.fyber.fairbid.internal.AppInfo;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.adapter.AdapterScanner;
import com.fyber.fairbid.mediation.config.ConfigLoader;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.sdk.adcolony.InternalAdapter;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterManager {
    /**
     * Message what codes sent through CallbackRegistry.handler; listeners register for them by
     * these values.
     */
    public static final int ADAPTER_STATE_LIST = 1;
    public static final int ADAPTER_STATE_COUNTER = 2;
    public static final int ADAPTER_CONFIG_RECEIVED = 6;
    public static final int ADAPTERS_UNAVAILABLE_PLACEMENT_INFO = 4;
    public static final int ADAPTERS_AVAILABLE_PLACEMENT_INFO = 5;


    public static AdapterManager instance;
    public final List<NetworkAdapter> adapters;
    public final List<AdapterInfo> adapterInfos;
    public final Handler handler;
    public final ExecutorService executor;
    public final ConfigLoader.MediationConfigListener configListener;
    /**
     * Set once the activity check has run with a context; after that, loadActivities does nothing.
     */
    public boolean activitiesChecked = false;

    public AdapterManager() {
        adapters = new ArrayList<>();
        adapterInfos = new ArrayList<>();
        handler = CallbackRegistry.handler;
        executor = Executors.newCachedThreadPool();
        configListener =
                new ConfigLoader.MediationConfigListener() {
                    @Override
                    public void onConfigLoaded(MediationConfig mediationConfig) {
                        // Every info is disabled first, so a network absent from the new config
                        // drops back to disabled.
                        for (AdapterInfo adapterInfo : adapterInfos) {
                            adapterInfo.enabled = false;
                        }

                        AdapterPool adapterPool = mediationConfig.getAdapterPool();
                        // Both the main and the additional adapters of the pool are checked; the
                        // config's adapter objects, not the scanned ones in adapters, supply
                        // configuration and credentials.
                        List<NetworkAdapter> combinedAdapters = new ArrayList<>(adapterPool.adapters.values());
                        combinedAdapters.addAll(adapterPool.additionalAdapters.values());
                        boolean anyAdapterConfigured = refreshAdapterStates(combinedAdapters);

                        publishState();

                        // The refresh message goes out only when at least one adapter, internal
                        // ones included, has a configuration; publishState runs either way.
                        if (anyAdapterConfigured) {
                            sendRefreshMessage();
                        }
                    }
                };

        List<Class<? extends NetworkAdapter>> adapterClasses = AdapterScanner.getAdapterClasses();
        for (Class<? extends NetworkAdapter> adapterKlass : adapterClasses) {
            NetworkAdapter adapter = NetworkAdapter.createAdapterFromKlass(adapterKlass);
            // Internal adapters get no AdapterInfo and are never listed, though
            // refreshAdapterStates still reads their configuration.
            if (!(adapter instanceof InternalAdapter)) {
                adapters.add(adapter);
            }
        }

        for (NetworkAdapter adapter : adapters) {
            // The version is looked up only when the SDK is on board; off-board adapters keep an
            // empty string.
            String marketingVersion = adapter.isOnBoard() ? adapter.getMarketingVersion() : "";
            adapterInfos.add(new AdapterInfo(adapter.isOnBoard(),
                    adapter.getMarketingName(),
                    adapter.getClass(),
                    adapter.getIconResource(),
                    marketingVersion));
        }

        // Sorted by marketing name, which is also the lookup key in findAdapterInfo.
        Collections.sort(adapterInfos, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AdapterInfo info1 = (AdapterInfo) o1;
                AdapterInfo info2 = (AdapterInfo) o2;
                return info1.marketingName.compareTo(info2.marketingName);
            }
        });

        final MediateEndpointRequester mediateEndpointRequester = MediationManager.getInstance().mediateEndpointRequester;

        // Asks for the current config once now; the listener below repeats the request whenever
        // the config changes.
        mediateEndpointRequester.get(configListener);

        mediateEndpointRequester.addConfigChangeListener(new Runnable() {
            @Override
            public void run() {
                mediateEndpointRequester.get(configListener);
            }
        });
    }

    public static AdapterManager getInstance() {
        // Double-checked creation under the class lock, so concurrent first calls build one
        // manager.
        if (instance == null) {
            synchronized (AdapterManager.class) {
                if (instance == null) {
                    instance = new AdapterManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns true when an adapter in the list has a non-null configuration. For each adapter with
     * a matching AdapterInfo it sets enabled from that check and copies credential state, clearing
     * credentialsInfo when credentials are missing. Example: a pool of A (configured) and B (not)
     * gives A enabled, B disabled, and a result of true.
     */
    private boolean refreshAdapterStates(List<NetworkAdapter> adapters) {
        boolean anyAdNetworkInitialized = false;
        for (int i = 0; i < adapters.size(); i++) {
            NetworkAdapter adapter = adapters.get(i);
            AdapterInfo adapterInfo = findAdapterInfo(adapter.getMarketingName());

            if (adapterInfo != null) {
                boolean isAdapterSetUp = false;
                AdapterConfiguration networkCredentials = adapter.getConfiguration();
                if (networkCredentials != null) {
                    isAdapterSetUp = true;
                    anyAdNetworkInitialized = true;
                }

                adapterInfo.enabled = isAdapterSetUp;
                boolean areCredentialsAvailable = adapterInfo.credentialsAvailable =
                        adapter.areCredentialsAvailable();
                adapterInfo.credentialsInfo =
                        areCredentialsAvailable ? adapter.getCredentialsInfo() : Collections.<String>emptyList();
            } else if (adapter instanceof InternalAdapter) {
                // Internal adapters only contribute to the return value, and are checked only
                // while no earlier adapter has set it.
                if (!anyAdNetworkInitialized) {
                    anyAdNetworkInitialized = adapter.getConfiguration() != null;
                }
            }
        }

        return anyAdNetworkInitialized;
    }

    void loadActivities() {

        // The check runs once; if the app context is not available yet, the flag stays false and
        // the next call tries again.
        if (!activitiesChecked) {
            MediationManager mediationManager = MediationManager.getInstance();

            Context context = mediationManager.contextRef.getApp();

            if (context != null) {
                for (NetworkAdapter adapter : adapters) {
                    AdapterInfo adapterInfo = findAdapterInfo(adapter.getMarketingName());

                    if (adapterInfo != null) {
                        // A new list per adapter replaces the default empty one; an adapter with
                        // all of its activities declared gets an empty list.
                        List<String> missingActivities = new ArrayList<>();
                        List<String> activities = adapter.getActivities();

                        for (String activityStr : activities) {
                            boolean activityPresent = AppInfo.isActivityDeclared(context, activityStr);
                            if (!activityPresent) {
                                missingActivities.add(activityStr);
                            }
                        }

                        adapterInfo.missingActivities = missingActivities;
                    }
                }

                activitiesChecked = true;
            }
        }
    }

    /**
     * Unlike loadActivities, this re-checks on every call; it does nothing when no app context
     * exists.
     */
    void loadPermissions() {
        MediationManager mediationManager = MediationManager.getInstance();

        Context context = mediationManager.contextRef.getApp();
        if (context != null) {
            for (NetworkAdapter adapter : adapters) {
                AdapterInfo adapterInfo = findAdapterInfo(adapter.getMarketingName());
                if (adapterInfo != null) {
                    PackageManager packageManager = context.getPackageManager();
                    String packageName = context.getPackageName();

                    List<String> missingPermissions = new ArrayList<>();
                    List<String> permissions = adapter.getPermissions();

                    for (String permission : permissions) {
                        // Each permission that checkPermission reports as denied for this package
                        // is logged and recorded as missing.
                        if (packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
                            Logger.warn("Permission " + permission + " is missing from your manifest and is required for " + adapter.getMarketingName());
                            missingPermissions.add(permission);
                        }
                    }

                    adapterInfo.missingPermissions = missingPermissions;
                }
            }
        }
    }

    /**
     * Linear search that returns the first info whose marketing name equals the argument, or null
     * when none does.
     */
    public AdapterInfo findAdapterInfo(String marketingName) {
        for (AdapterInfo info : adapterInfos) {
            if (info.marketingName.equals(marketingName)) {
                return info;
            }
        }

        return null;
    }

    public void publishState() {
        List<AdapterInfo> listedAdapters = new LinkedList<>();
        int notReadyCount = 0;
        for (AdapterInfo adapterInfo : adapterInfos) {
            // Lists an adapter when it is configured or its SDK is present; all others are left
            // out of both messages.
            if (adapterInfo.enabled || adapterInfo.onBoard) {
                listedAdapters.add(adapterInfo);
                if (!adapterInfo.isReady()) {
                    notReadyCount++;
                }
            }
        }

        // The list message carries an unmodifiable view of the listed infos, in sorted order.
        Message stateMessage = handler.obtainMessage(ADAPTER_STATE_LIST);
        stateMessage.obj = Collections.unmodifiableList(listedAdapters);
        handler.sendMessage(stateMessage);
        // arg1 is the not-ready count and arg2 the listed total; for example, three listed with
        // one ready gives arg1 2 and arg2 3.
        Message counterMessage = handler.obtainMessage(ADAPTER_STATE_COUNTER, notReadyCount, listedAdapters.size());
        handler.sendMessage(counterMessage);
    }

    private void sendRefreshMessage() {
        handler.sendEmptyMessage(ADAPTER_CONFIG_RECEIVED);
    }

    public void publishAdapterStates() {
        // Runs the checks off the calling thread on the cached pool; results arrive later as
        // handler messages.
        executor.execute(new AdapterLoadTask(this));
    }
}
