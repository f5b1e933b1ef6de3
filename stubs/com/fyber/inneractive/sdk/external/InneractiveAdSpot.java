// Stand-in for the marketplace ad SDK's ad spot (the SDK is not available): one loaded ad, here
// the markup an exchange reply carried.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdSpot {
    public final String markup;

    public InneractiveAdSpot(String markup) {
        this.markup = markup;
    }
}
