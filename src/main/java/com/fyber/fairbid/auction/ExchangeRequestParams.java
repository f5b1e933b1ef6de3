/*
 * Builds the JSON body of an exchange request, split into named sections. The constructor builds a
 * placeholder ad request URL whose query string holds device, user and app values, and most add*
 * methods read those query parameters back from uri and reshape them into JSON. Each add* method
 * builds one section and passes it to addParam as its last step, so a JSONException leaves that
 * section out, logs the error and still returns this so calls can be chained. The mediation
 * section is built from the mediation result and placement instead, through the static converters
 * below.
 */
package com.fyber.fairbid.auction;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.text.TextUtils;

import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.http.RequestParams;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.JsonUtils;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.PMNNetworkInfo;
import com.fyber.fairbid.sdk.placements.PlacementRequest;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.inneractive.sdk.config.remote.RemoteConfig;
import com.fyber.inneractive.sdk.network.AdRequestUrlBuilder;
import com.fyber.inneractive.sdk.response.ReturnedAdType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates the logic for the creation of url and body, when
 * making a exchange request.
 */
public final class ExchangeRequestParams extends RequestParams {
    /**
     * Set once by the constructor; the add* methods read values only from its query parameters, so
     * replacing it changes what every later section contains.
     */
    public Uri uri;

    /**
     * Creates the base url, flagging the supported ad types as query parameters, and sets
     * the request body content type to JSON.
     */
    public ExchangeRequestParams() {
        // The flags below are read when build() runs, so they must be set before the uri is parsed
        // from its result.
        AdRequestUrlBuilder urlBuilder = new AdRequestUrlBuilder("http://nourl.com");
        // VAST support turns on both the video and VAST flags together.
        if (RemoteConfig.supportedAdTypes.isSupported(ReturnedAdType.RETURNED_ADTYPE_VAST)) {
            urlBuilder.videoSupported = true;
            urlBuilder.vastSupported = true;
        }
        // Either MRAID or HTML support is enough to turn on HTML.
        if (RemoteConfig.supportedAdTypes.isSupported(ReturnedAdType.RETURNED_ADTYPE_MRAID)
                || RemoteConfig.supportedAdTypes.isSupported(ReturnedAdType.RETURNED_ADTYPE_HTML)) {
            urlBuilder.htmlSupported = true;
        }

        this.uri = Uri.parse(urlBuilder.build());

        // The request body is sent as JSON
        contentType = "application/json";
    }

    /**
     * Both converters catch their own JSON errors and return whatever entries they built, so only
     * a failure in the exchange data or a put drops the whole mediation_auction_data section.
     */
    public final ExchangeRequestParams addMediationAuctionData(MediationResult mediationResult, PlacementRequest placement,
                                                               List<PMNNetworkInfo> bundledPmnNetworkInfos) {
        JSONObject jsonObj = new JSONObject();

        try {
            JSONArray jsonList = mediationBidsToJson(mediationResult);
            jsonObj.put("mediation_bids", jsonList);

            jsonList = pmnBidsToJson(placement, bundledPmnNetworkInfos);
            jsonObj.put("pmn_bids", jsonList);

            JSONObject exchangeData = new JSONObject(placement.exchangeData);
            jsonObj.put("exchange_data", exchangeData);

            addParam("mediation_auction_data", jsonObj);
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting mediation auction data to json", e);
        }

        return this;
    }

    /**
     * Returns one entry per programmatic network whose bundled PMN info is found and has a
     * non-empty id, app id and placement; other networks are skipped. A JSONException stops the
     * loop, and the entries built before it are still returned.
     */
    public static JSONArray pmnBidsToJson(PlacementRequest placement, List<PMNNetworkInfo> bundledPmnNetworkInfos) {
        JSONArray jsonList = new JSONArray();

        try {
            for (NetworkModel network : placement.programmaticNetworks) {
                PMNNetworkInfo pmnInfo = findPmnNetwork(network, bundledPmnNetworkInfos);
                if (pmnInfo == null
                        || TextUtils.isEmpty(pmnInfo.pmnId)
                        || TextUtils.isEmpty(pmnInfo.pmnAppId)
                        || TextUtils.isEmpty(pmnInfo.pmnPlacement)) {

                    // pmnInfo is null here when findPmnNetwork found no match.
                    Logger.debug("Skipping network, as it has missing compulsory fields - " + pmnInfo);
                    continue;
                }

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("pmn_id", pmnInfo.pmnId);
                jsonObj.put("pmn_app_id", pmnInfo.pmnAppId);
                jsonObj.put("pmn_placement", pmnInfo.pmnPlacement);

                // The session is optional and the key is left out when it is null or empty.
                if (!TextUtils.isEmpty(pmnInfo.pmnSession)) {
                    jsonObj.put("pmn_session", pmnInfo.pmnSession);
                }

                // The instance data is stored as a serialized JSON object
                JSONObject instanceDataJsonObj = new JSONObject(network.instanceData);
                jsonObj.put("instance_data", instanceDataJsonObj);

                jsonList.put(jsonObj);
            }
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting programmatic bids to json", e);
        }

        return jsonList;
    }

    /**
     * Given a network model, attempt to find its {@link PMNNetworkInfo}, according to its name and
     * placement id. If not found, {@code null} is returned.
     */
    public static PMNNetworkInfo findPmnNetwork(NetworkModel network, List<PMNNetworkInfo> bundledPmnNetworkInfos) {
        // Linear scan in list order; the first entry whose id equals the network name and whose
        // placement equals the network placement id is returned. For example, a network named "A"
        // with placement "p1" matches only an entry with pmnId "A" and pmnPlacement "p1".
        for (PMNNetworkInfo pmnNetworkInfo : bundledPmnNetworkInfos) {
            if (pmnNetworkInfo.pmnId.equals(network.name)
                    && pmnNetworkInfo.pmnPlacement.equals(network.placementId)) {
                return pmnNetworkInfo;
            }
        }

        return null;
    }

    public static JSONArray mediationBidsToJson(MediationResult mediationResult) {
        JSONArray jsonList = new JSONArray();
        // The rank goes up for every network result, including skipped ones, so it keeps the
        // position in networkResults. For example, with results fill, an unmapped error and
        // no_fill, the output holds two entries with ranks 1 and 3.
        int rank = 0;

        try {
            NetworkResult winnerResult = mediationResult.winner;
            for (NetworkResult result : mediationResult.networkResults) {
                rank++;

                // Null for failures other than timeout, capped or no fill, and those results are
                // then left out.
                String requestOutcome = getRequestOutcome(result.fetchResult);
                // Results without a known outcome are skipped
                if (TextUtils.isEmpty(requestOutcome)) {
                    continue;
                }

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("request_outcome", requestOutcome);
                // Only the winning result gets the winner key; the others leave it out rather than
                // set it to false.
                if (result.equals(winnerResult)) {
                    jsonObj.put("winner", true);
                }

                NetworkModel networkModel = result.getNetwork();
                jsonObj.put("placement_id", networkModel.placementId);

                // The instance data is stored as a serialized JSON object
                JSONObject instanceDataJsonObj = new JSONObject(networkModel.instanceData);
                jsonObj.put("instance_data", instanceDataJsonObj);

                jsonObj.put("rank", rank);

                jsonList.put(jsonObj);
            }
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting mediation bids to json", e);
        }

        return jsonList;
    }

    /**
     * Maps a fetch result to its wire string: success gives "fill", and a failure gives "timeout",
     * "capped" or "no_fill". Any other error type leaves the value null.
     */
    private static String getRequestOutcome(FetchResult fetchResult) {
        String requestOutcome = null;
        if (fetchResult.success) {
            requestOutcome = "fill";
        } else {
            FetchFailure failure = fetchResult.getFetchFailure();
            switch (failure.errorType) {
                case TIMEOUT:
                    requestOutcome = "timeout";
                    break;
                case CAPPED:
                    requestOutcome = "capped";
                    break;
                case NO_FILL:
                    requestOutcome = "no_fill";
                    break;
            }
        }
        return requestOutcome;
    }

    public final ExchangeRequestParams addSdkParams() {
        JSONObject sdkParams = new JSONObject();
        try {
            // Comma-separated integers, so "3,5" becomes [3,5]. A non-numeric item throws
            // NumberFormatException, which is caught and drops the whole sdk_params section.
            String apiFrameworks = uri.getQueryParameter("api");
            if (apiFrameworks != null) {
                JSONArray api = new JSONArray();
                String[] values = apiFrameworks.split(",");
                for (String value : values) {
                    api.put(Integer.valueOf(value));
                }
                sdkParams.put("api", api);
            }

            String protocols = uri.getQueryParameter("protocols");
            if (protocols != null) {
                JSONArray protocolsJson = new JSONArray();
                String[] values = protocols.split(",");
                for (String value : values) {
                    protocolsJson.put(Integer.valueOf(value));
                }
                sdkParams.put("protocols", protocolsJson);

            }

            // MIME types stay as strings and are not parsed.
            String mimes = uri.getQueryParameter("mimes");
            if (mimes != null) {
                String[] values = mimes.split(",");
                JSONArray mimesJson = new JSONArray();
                for (String value : values) {
                    mimesJson.put(value);
                }
                sdkParams.put("mimes", mimesJson);
            }

            addParam("sdk_params", sdkParams);
        } catch (JSONException | NumberFormatException e) {
            Logger.error("ExchangeRequestParams - Error when converting sdk params to json", e);
        }
        return this;
    }

    public final ExchangeRequestParams addRequestParams() {
        JSONObject requestParams = new JSONObject();
        try {
            // The demand test flag is set only when this system property is exactly "PMN_ENABLED".
            if (TextUtils.equals(System.getProperty("fairbid.exchange.testEnvironmentConfiguration.pmnTestMode"), "PMN_ENABLED")) {
                requestParams.put("demand_test_ad", true);
            }

            requestParams.put("version", "2.2.0-fairbid-2.3.0");
            // secure is 1 when cleartext traffic is not permitted and 0 otherwise. Below API 23
            // cleartext counts as permitted, so secure is always 0 there; on API 23 and up, a
            // policy that blocks cleartext gives 1.
            requestParams.put("secure", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted() : true) ? 0 : 1);

            // The "f" parameter is read as a decimal integer holding the supported types as bit
            // flags.
            String supportedTypes = uri.getQueryParameter("f");
            requestParams.put("supported_types_bitwise", Integer.valueOf(supportedTypes));

            addParam("request_params", requestParams);
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting client params to json", e);
        }

        return this;
    }

    public final ExchangeRequestParams addClientParams(ContextReference contextReference) {
        JSONObject clientParams = new JSONObject();
        try {
            // Age is sent only when it is known and not negative.
            Integer age = UserInfo.getAgeFromBirthdate();
            if (age != null && age >= 0) {
                clientParams.put("age", age);
            }

            Gender gender = UserInfo.getGender();
            // Only male or female is sent; any other gender value leaves the key out.
            if (gender == Gender.MALE || gender == Gender.FEMALE) {
                clientParams.put("gender", gender.code);
            }

            String testPortal = System.getProperty("fairbid.exchange.testEnvironmentConfiguration.portal");
            if (!TextUtils.isEmpty(testPortal)) {
                clientParams.put("distributor_id", testPortal);
            }

            // org.json's put removes the key when the value is null, so a query parameter missing
            // from the uri leaves its key out instead of sending null.
            clientParams.put("bundle_id", uri.getQueryParameter("bid"));
            clientParams.put("android_advertising_id", uri.getQueryParameter("aaid"));

            JSONObject privacy = new JSONObject();
            Context context = contextReference.getApp();
            // Consent is true only when the stored value is exactly 1. A missing value (default
            // -1) or any other number gives false.
            boolean isPrivacyConsent = context.getSharedPreferences(
                    "fairbid.privacy", Context.MODE_PRIVATE).getInt("gdpr_consent", -1) == 1;
            privacy.put("gdpr_privacy_consent", isPrivacyConsent);

            String gdprConsentDataString = context
                    .getSharedPreferences("fairbid.privacy",
                            Context.MODE_PRIVATE).getString("gdpr_consent_data", null);

            if (gdprConsentDataString != null) {
                // Stored consent data is converted with JsonUtils.toJsonValue and added only when
                // a value exists.
                privacy.put("gdpr_consent_data", JsonUtils.toJsonValue(gdprConsentDataString));
            }

            // Do-not-track is true only for the exact string "true".
            privacy.put("do_not_track", "true".equals(uri.getQueryParameter("dnt")));

            clientParams.put("privacy", privacy);

            // The raw user id is added only when it is non-empty.
            String userId = UserInfo.getRawUserId();
            if (!TextUtils.isEmpty(userId)) {
                clientParams.put("publisher_supplied_user_id", userId);
            }

            addParam("client_params", clientParams);
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting client params to json", e);
        }

        return this;
    }

    public final ExchangeRequestParams addDeviceParams() {
        JSONObject deviceParams = new JSONObject();
        try {
            // Height and width are parsed from their query strings into integers.
            deviceParams.put("height", Integer.valueOf(uri.getQueryParameter("h")));
            deviceParams.put("width", Integer.valueOf(uri.getQueryParameter("w")));
            deviceParams.put("language", uri.getQueryParameter("lng"));
            deviceParams.put("device_model", uri.getQueryParameter("dml"));

            // A comma-separated list of input languages, kept as strings in the order given.
            String inLang = uri.getQueryParameter("in_lng");
            if (inLang != null) {
                String[] values = inLang.split(",");
                JSONArray jsonArray = new JSONArray();
                for (String value : values) {
                    jsonArray.put(value);
                }
                deviceParams.put("input_languages", jsonArray);
            }

            addParam("device_params", deviceParams);
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting device params to json", e);
        }
        return this;
    }

    public final ExchangeRequestParams addLocationParams() {
        JSONObject locationParams = new JSONObject();
        try {
            // Every location value is copied as a string; absent parameters are left out because
            // put drops null values.
            locationParams.put("mobile_country_code", uri.getQueryParameter("mcc"));
            locationParams.put("mobile_network_code", uri.getQueryParameter("mnc"));
            locationParams.put("network", uri.getQueryParameter("nt"));
            locationParams.put("latitude_longitude", uri.getQueryParameter("lg"));

            locationParams.put("zip", uri.getQueryParameter("zip"));

            locationParams.put("vertical_accuracy", uri.getQueryParameter("vacc"));
            locationParams.put("horizontal_accuracy", uri.getQueryParameter("hacc"));
            locationParams.put("time_accuracy", uri.getQueryParameter("tacc"));

            locationParams.put("carrier", uri.getQueryParameter("crn"));

            addParam("location_params", locationParams);
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting location params to json", e);
        }

        return this;
    }

    /**
     * Placement and unit ids come from the caller, while keywords and app version come from the
     * uri.
     */
    public final ExchangeRequestParams addUnitParams(int mpid, int unitId) {
        JSONObject unitParams = new JSONObject();

        try {
            unitParams.put("keywords", uri.getQueryParameter("k"));

            String appVersion = uri.getQueryParameter("appv");
            unitParams.put("app_version", appVersion);

            unitParams.put("placement_id", mpid);
            unitParams.put("unit_id", unitId);

            addParam("unit_params", unitParams);
        } catch (JSONException e) {
            Logger.error("ExchangeRequestParams - Error when converting unit params to json", e);
        }

        return this;
    }
}
