// Stand-in for the Google Mobile Ads SDK's request (com.google.android.gms.ads.AdRequest): there is no ad
// server to send targeting to, so the builder only takes it.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

public class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        /**
         * Dropped in this stub; the SDK's builder keeps it in the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
