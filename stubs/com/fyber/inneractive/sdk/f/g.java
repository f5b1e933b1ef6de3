// Stand-in for the marketplace ad SDK's analytics event type (the SDK is not available); the
// event sender posts the constant's name to the events endpoint.
package com.fyber.inneractive.sdk.f;

public enum g {
    FAIRBID_AUCTION_TIMEOUT,
    FAIRBID_AUCTION_RESPONSE_PARSING_FAILED,
    FAIRBID_AUCTION_FILL_DISCARDED,
    FAIRBID_AUCTION_SERVER_ERROR,
    FAIRBID_SHOW_SUCCESS,
    FAIRBID_SHOW_FAIL_ERROR,
    FAIRBID_SHOW_FAIL_TIMEOUT,
    FAIRBID_PMN_REQUEST,
    FAIRBID_PMN_REQUEST_FAILED,
    FAIRBID_PMN_FILL,
    FAIRBID_PMN_IMPRESSION,
    FAIRBID_PMN_SHOW_REQUEST,
    FAIRBID_PMN_SHOW_FAILED,
    GOW_CHANGE_STATE_EVENT
}
