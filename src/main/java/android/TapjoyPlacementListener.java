/*
 * Stores the placement on the ad manager both when the request succeeds and when content is ready,
 * so tapjoyPlacement is set even before content arrives.
 */
package android;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

/**
 * Hands the Tapjoy placement to the ad manager once it has content.
 */
public class TapjoyPlacementListener implements TJPlacementListener {
    private final AdManager manager;

    public TapjoyPlacementListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        manager.tapjoyPlacement = placement;
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        // A failed request leaves any earlier placement on the manager in place.
        DebugLog.log();
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        manager.tapjoyPlacement = placement;
    }

    /**
     * The show, dismiss, purchase, reward and click callbacks are ignored.
     */
    @Override
    public void onContentShow(TJPlacement placement) {
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
    }

    @Override
    public void onClick(TJPlacement placement) {
    }
}
