// Stand-in for the marketplace ad SDK's unit controller type (the SDK is not available).
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    /** Why an ad could not be displayed. */
    final class AdDisplayError {
    }
}
