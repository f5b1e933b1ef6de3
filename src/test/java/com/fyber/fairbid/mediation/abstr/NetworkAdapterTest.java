package com.fyber.fairbid.mediation.abstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdapterTest {
    private static final Constants.AdType REWARDED = Constants.AdType.REWARDED;

    /** Fills every fetch. */
    static final class TestAdapter extends NetworkAdapter {
        int fetches;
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

        protected void onInit() { }

        protected SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
            fetches++;
            SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
            future.set(new DisplayableFetchResult(new CachedAd() {
                public AdDisplay show(MediationRequest r, MediationResult m, DisplayOptions o) {
                    return null;
                }

                public void setExpiryListener(ExpiryListener listener) {
                    expiryListeners.add(listener);
                }
            }));
            return future;
        }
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

    @Test
    public void anExpiredFillIsFetchedAgain() throws Exception {
        TestAdapter adapter = new TestAdapter();
        adapter.init(new AdapterConfiguration(Collections.singletonMap("app_id", "app")),
                new ContextReference(RuntimeEnvironment.getApplication()));
        assertTrue(fetch(adapter, "fill-1").success);
        adapter.expiryListeners.get(0).onExpired(true);
        assertEquals(2, adapter.fetches);
        assertTrue(adapter.isReady(display("fill-1")));
    }
}
