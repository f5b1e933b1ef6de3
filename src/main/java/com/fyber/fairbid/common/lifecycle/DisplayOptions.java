/*
 * Carries an ad type and a network model from a builder into an object whose fields are fixed once
 * built; the ad type is fixed when the builder is made, and the network model is set on the
 * builder's public field before build.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;

/**
 * How a fetched ad is to be shown: its ad type and the network model it came from.
 */
public final class DisplayOptions {
    private final Constants.AdType adType;
    public final NetworkModel networkModel;

    private DisplayOptions(Builder builder) {
        this.adType = builder.adType;
        this.networkModel = builder.networkModel;
    }

    public static Builder builder(Constants.AdType adType) {
        return new Builder(adType);
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    @Override
    public String toString() {
        return "DisplayOptions{" + adType + ", networkModel=" + networkModel + "}";
    }

    public static final class Builder {
        private final Constants.AdType adType;
        public int refreshRate;
        /**
         * Null unless set before build, and then null in the built options too.
         */
        public NetworkModel networkModel;

        private Builder(Constants.AdType adType) {
            this.adType = adType;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
