// Stand-in for the Chartboost SDK's error kinds (com.chartboost.sdk.Model.CBError).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL, INTERNET_UNAVAILABLE, NETWORK_FAILURE, TOO_MANY_CONNECTIONS, NO_AD_FOUND, WRONG_ORIENTATION,
        SESSION_NOT_STARTED, NO_HOST_ACTIVITY, IMPRESSION_ALREADY_VISIBLE, FIRST_SESSION_INTERSTITIALS_DISABLED,
        USER_CANCELLATION
    }

    /**
     * The Chartboost SDK's click error enum has more kinds, such as URI_INVALID.
     */
    public enum CBClickError { INTERNAL }
}
