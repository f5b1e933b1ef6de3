package com.fyber.fairbid.mediation.abstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdapterTest {
    private static final Constants.AdType REWARDED = Constants.AdType.REWARDED;

    /** Fills placement ids starting with "fill". */
    static final class TestAdapter extends NetworkAdapter {
        int fetches;
        final AdDisplay shown = AdDisplay.newBuilder().build();
        final List<CachedAd.ExpiryListener> expiryListeners = new ArrayList<>();

        public boolean areCredentialsAvailable() { return false; }
        public List<String> getActivities() { return null; }
        public EnumSet<Constants.AdType> getAllAdTypeCapabilities() { return null; }
        public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() { return null; }
        public List<String> getCredentialsInfo() { return null; }
        public int getIconResource() { return 0; }
        public String getMarketingVersion() { return "1"; }
        public Network getNetwork() { return Network.VUNGLE; }
        public List<String> getPermissions() { return null; }
        public boolean isOnBoard() { return true; }
        public boolean onBackPressed() { return false; }
        public void setGdprConsent(int consent) { }
        protected void onStart() { }

        protected void onInit() throws ConfigurationError {
            if (isConfigEmpty("app_id")) {
                throw new ConfigurationError("app_id");
            }
        }

        protected SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
            fetches++;
            SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
            future.set(!fetchOptions.getCustomPlacementId().startsWith("fill")
                    ? new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "none"))
                    : new DisplayableFetchResult(new CachedAd() {
                        public AdDisplay show(MediationRequest r, MediationResult m, DisplayOptions o) {
                            return shown;
                        }

                        public void setExpiryListener(ExpiryListener listener) {
                            expiryListeners.add(listener);
                        }
                    }));
            return future;
        }
    }

    private static TestAdapter adapter(String appId) {
        TestAdapter adapter = new TestAdapter();
        adapter.init(new AdapterConfiguration(Collections.singletonMap("app_id", appId)),
                new ContextReference(RuntimeEnvironment.getApplication()));
        return adapter;
    }

    private static FetchResult fetch(NetworkAdapter adapter, String id) throws Exception {
        FetchOptions.Builder builder = FetchOptions.builder("vungle", REWARDED);
        builder.placementId = id;
        return adapter.fetch(builder.build()).get();
    }

    private static DisplayOptions display(String id) {
        DisplayOptions.Builder builder = DisplayOptions.builder(REWARDED);
        builder.networkModel = new NetworkModel("vungle", -1, NetworkModel.Type.TRADITIONAL, -1, id,
                Collections.emptyList(), Collections.<String, Object>emptyMap(), 0.0);
        return builder.build();
    }

    private static AdDisplay show(NetworkAdapter adapter) {
        return adapter.show(new MediationRequest(REWARDED, 1), new MediationResult(), display("fill-1"));
    }

    @Test
    public void configurationErrorFailsStartAndFetch() throws Exception {
        TestAdapter adapter = adapter("");
        try {
            adapter.start().get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NetworkAdapter.ConfigurationError);
        }
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, "fill-1").getFetchFailure().errorType);
        assertEquals(0, adapter.fetches);
    }

    @Test
    public void fillIsShownOnceOrRefetchedOnExpiry() throws Exception {
        TestAdapter adapter = adapter("app");
        assertFalse(fetch(adapter, "none").success);
        assertEquals(RequestFailure.NO_FILL, adapter.getLastFetchFailure(display("none")).errorType);
        assertTrue(fetch(adapter, "fill-1").success);
        assertTrue(adapter.isReady(display("fill-1")));

        assertSame(adapter.shown, show(adapter));
        assertSame(DisplayResult.NOT_READY, show(adapter).displayEventStream.getFirstEventFuture().get());

        fetch(adapter, "fill-1");
        adapter.expiryListeners.get(1).onExpired(true);
        assertEquals(4, adapter.fetches);
        assertTrue(adapter.isReady(display("fill-1")));
    }

}
