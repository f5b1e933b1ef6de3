/*
 * Keeps one banner container per banner id and drives showing, hiding and destroying from any
 * thread, posting view work to the activity's UI thread. showBanner reuses the stored container or
 * replaces it when the options differ or a destroy is pending, then loads and attaches it on the
 * UI thread. hideBanner detaches the view without destroying it. destroyBanner marks the
 * container, waits for its load future, then removes and destroys the view and finally drops the
 * map entry. The atomic attached and destroyRequested flags keep attach, remove and destroy from
 * running more than once per container.
 */
package com.fyber.fairbid.ads.banner.container;

import android.app.Activity;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerAdView;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.concurrency.ThreadPools;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.MediationSettings;
import com.fyber.fairbid.mediation.MediationManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class BannerRegistry {

    /**
     * Keyed by banner id; the public methods synchronize on the class, but the UI-thread teardown
     * in destroyBanner also removes entries outside that lock.
     */
    private static final ConcurrentHashMap<Integer, BannerContainer> banners = new ConcurrentHashMap<>();

    public synchronized static void hideBanner(final int bannerId) {
        final BannerContainer container = banners.get(bannerId);

        if (container == null) {
            return;
        }

        // attached is flipped to false here, before the posted removal runs, so a second hide or a
        // destroy queued in between sees false and does not remove the view again.
        if (container.bannerView != null && container.bannerView.getContext() != null
                && container.attached.compareAndSet(true, false)) {
            ((Activity) container.bannerView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Banner - hide - container: " + container.placement);
                    container.placement.remove(container.bannerView);
                }
            });
        }
    }

    public synchronized static void showBanner(final int bannerId, BannerOptions bannerOptions,
                                               final Activity activity) {
        BannerContainer bannerContainer = banners.get(bannerId);

        // If no banner previously created, if banner has different options or if its destroy is
        // pending, create new one
        if (bannerContainer == null || !bannerContainer.options.equals(bannerOptions)
                || bannerContainer.bannerId != bannerId || bannerContainer.destroyRequested.get()) {

            // The old container is torn down without a follow-up runnable, so its map entry is not
            // removed there but is overwritten by the put below.
            if (bannerContainer != null) {
                BannerContainer.removeBanner(bannerContainer, null);
            }

            Logger.info("Creating new banner ad");
            bannerContainer = new BannerContainer(activity, bannerId, bannerOptions);
            banners.put(bannerId, bannerContainer);
        }

        final BannerContainer container = bannerContainer;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Until ltvProviderHandler reports initialized, attached stays false, so a later
                // showBanner can retry; once initialized, only the call that flips attached from
                // false to true loads and attaches.
                if (!MediationManager.getInstance().ltvProviderHandler.isInitialized() ||
                        !container.attached.compareAndSet(false, true)) {
                    return;
                }

                container.bannerView.load(container.bannerId);
                Logger.debug("Banner - show - container: " + container.placement);
                container.placement.attach(container.bannerView, activity);
            }
        });
    }

    public synchronized static void destroyBanner(final int bannerId) {
        final BannerContainer container = banners.get(bannerId);

        if (container == null) {
            return;
        }

        // Only the first destroy request for a container goes further; repeated calls, including
        // the one made from onError, do nothing more.
        boolean firstTriggered = container.destroyRequested.compareAndSet(false, true);
        if (firstTriggered) {
            BannerAdView bannerView = container.bannerView;
            // With a controller present, the flag on it lets the running load finish through
            // onLoad or onError, and those callbacks set the load future.
            if (bannerView != null && bannerView.controller != null) {
                bannerView.controller.destroyRequested = true;
            } else {
                // No load was started, so nothing else will set the load future.
                container.loadFuture.set(null);
            }
        }

        if (firstTriggered) {
            // Removal waits for the load future, which is set on load or error, so the view is not
            // destroyed mid-load; the map entry is dropped only after the UI-thread teardown, and
            // only while it still holds this container.
            container.loadFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    BannerContainer.removeBanner(container, new Runnable() {
                        @Override
                        public void run() {
                            banners.remove(bannerId, container);
                        }
                    });
                }
            }, ThreadPools.getExecutor());
        }
    }

    private static boolean isUnityMediation() {
        return "unity3d".equals(MediationSettings.framework);
    }

    /**
     * Bundles one banner view with its options, its chosen display strategy and the state that
     * orders its show, hide and destroy steps.
     */
    private static final class BannerContainer {
        private final int bannerId;
        private final AtomicReference<Boolean> attached =
                new AtomicReference<>(false);
        private final BannerDisplayStrategy placement;
        private final BannerAdView bannerView;
        private final BannerOptions options;
        /**
         * Set by onLoad, by onError, or by destroyBanner when no load was started; destroyBanner's
         * teardown waits for it.
         */
        private SettableFuture<Void> loadFuture = SettableFuture.create();
        private AtomicBoolean destroyRequested = new AtomicBoolean(false);

        BannerContainer(Activity activity, int bannerId, BannerOptions bannerOptions) {
            this.bannerId = bannerId;
            this.options = bannerOptions != null ? bannerOptions : new BannerOptions();
            bannerView = new BannerAdView(activity, bannerId);
            bannerView.setBannerOptions(options);
            BannerLayoutOptions layoutOptions = options.internalOptions;
            ViewGroup viewGroup = layoutOptions.container;
            // An explicit container view group takes precedence; failing that,
            // MediationSettings.framework equal to "unity3d" selects the popup presenter, and
            // every other case uses the activity's content area.
            if (viewGroup != null) {
                placement = new ViewGroupBannerPlacement(viewGroup);
            } else if (isUnityMediation()) {
                placement = new PopupBannerPresenter(bannerView, layoutOptions);
            } else {
                placement = new ActivityBannerPlacement(bannerView, layoutOptions);
            }

            bannerView.setBannerListener(new BannerListener() {
                @Override
                public void onLoad(String placementId) {
                    placement.onLoaded(bannerView);
                    loadFuture.set(null);
                }

                @Override
                public void onError(String placementId, BannerError error) {
                    // The future is set before destroyBanner is called, so the teardown that
                    // destroyBanner schedules has no pending load left to wait for.
                    loadFuture.set(null);
                    destroyBanner(bannerId);
                }

                @Override
                public void onClick(String placementId) {
                    // Intentionally left blank
                }

                @Override
                public void onShow(String placementId, ImpressionData impressionData) {
                    // Intentionally left blank
                }
            });
        }

        private static void removeBanner(final BannerContainer container,
                                         final Runnable runnable) {
            // Removal, destroy and the follow-up runnable all run inside one posted UI-thread
            // task, in that order, so the map entry is dropped only after the view is destroyed.
            if (container.bannerView != null && container.bannerView.getContext() != null) {
                Activity context = (Activity) container.bannerView.getContext();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is removed only while it is still attached; a banner that is
                        // already hidden is destroyed without a second removal.
                        if (container.attached.compareAndSet(true, false)) {
                            Logger.debug("Banner - destroy - hide container: " + container.placement);
                            container.placement.remove(container.bannerView);
                        }

                        Logger.debug("Banner - destroy - banner view: " + container.bannerView);
                        container.bannerView.destroy();

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
            }
        }
    }
}
