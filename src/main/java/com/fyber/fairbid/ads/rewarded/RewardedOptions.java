package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.internal.Logger;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"unused"})
public class RewardedOptions {
    private static final int MAX_CUSTOM_PARAMETERS_LENGTH = 4096;

    public Map<String, String> customParameters;

    /**
     * Returns the custom parameters.
     *
     * @return - Map of custom parameters
     */
    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    /**
     * Sets the custom parameters. A null map, or one whose keys and values exceed 4096 characters
     * combined, is replaced by an empty map.
     *
     * @param customParameters - Map of custom parameters
     */
    public void setCustomParameters(Map<String, String> customParameters) {
        Map<String, String> newCustomParameters;

        if (customParameters == null) {
            newCustomParameters = Collections.emptyMap();
        } else {
            // Enforce custom parameter length to maximum of 4096 characters
            int totalCustomParametersLength = 0;

            // Null keys or values count as zero characters; the sum runs over keys and values
            // together, not per entry.
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                totalCustomParametersLength += (entry.getKey() != null ? entry.getKey().length() : 0);
                totalCustomParametersLength += (entry.getValue() != null ? entry.getValue().length() : 0);
            }

            // A total of exactly 4096 is accepted.
            if (totalCustomParametersLength <= MAX_CUSTOM_PARAMETERS_LENGTH) {
                // Read-only view of the given map
                newCustomParameters = Collections.unmodifiableMap(customParameters);
            } else {
                Logger.warn(String.format(Locale.US,
                        "Custom parameters keys and values combined exceeded the limit of %d characters.",
                        MAX_CUSTOM_PARAMETERS_LENGTH));
                // An oversized map is dropped entirely rather than truncated.
                newCustomParameters = Collections.emptyMap();
            }
        }

        this.customParameters = newCustomParameters;
    }
}
