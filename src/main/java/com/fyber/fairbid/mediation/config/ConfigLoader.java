/*
 * Parses the config server's JSON reply into a MediationConfig in one pass. It first builds an
 * AdapterConfiguration for each entry of "networks", keyed by name. It then walks "placements",
 * turning each placement's network entries into NetworkModels and registering each model with its
 * network's configuration under the placement's ad type. Finally it hands the configurations to a
 * new AdapterPool. The networks must be read before the placements, or no model could find its
 * configuration.
 */
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.PlacementData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the config server's reply into a MediationConfig:
 * {"global": {key: value}, "networks": [{"name", "credentials": {key: value}}],
 * "placements": [{"id", "ad_type", "refresh", "ad_unit_id", "exchange_url", "exchange_data",
 * "auction_timeout", "networks": [{"name", "id", "type", "instance_id", "pricing_value",
 * "fetch_timeout", "instance_data"}]}]}.
 * Each network's credentials and instances configure its adapter in the AdapterPool.
 */
public final class ConfigLoader {
    /**
     * Ten seconds, used when a placement has no "auction_timeout".
     */
    private static final long DEFAULT_AUCTION_TIMEOUT_MILLIS = 10000;

    private ConfigLoader() {
    }

    /**
     * Told of each config as it is loaded; may run on any thread.
     */
    public interface MediationConfigListener {
        void onConfigLoaded(MediationConfig mediationConfig);
    }

    /**
     * Throws JSONException when a required field is missing or mistyped, e.g. a network's "name"
     * or a placement's "id" or "ad_type". An unknown ad_type makes valueOf throw
     * IllegalArgumentException. Absent "networks" or "placements" arrays give an empty config
     * instead.
     */
    public static MediationConfig load(JSONObject json, ContextReference contextReference) throws JSONException {
        Map<String, AdapterConfiguration> configurations = new HashMap<>();
        JSONArray networks = json.optJSONArray("networks");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.getJSONObject(i);
            // A repeated name replaces the earlier entry, so only the last entry's credentials are
            // used.
            configurations.put(network.getString("name"),
                    new AdapterConfiguration(toStringMap(network.optJSONObject("credentials"))));
        }

        // A repeated placement id keeps the last placement.
        Map<Integer, MediationConfig.Placement> placements = new HashMap<>();
        JSONArray placementsJson = json.optJSONArray("placements");
        for (int i = 0; placementsJson != null && i < placementsJson.length(); i++) {
            JSONObject placementJson = placementsJson.getJSONObject(i);
            int id = placementJson.getInt("id");
            // Locale.ENGLISH keeps the upper-casing independent of the device locale, so
            // "interstitial" still matches INTERSTITIAL.
            Constants.AdType adType = Constants.AdType.valueOf(
                    placementJson.getString("ad_type").toUpperCase(Locale.ENGLISH));
            // Defaults to the placement id, e.g. placement 12 with no "ad_unit_id" gets ad unit
            // 12.
            int adUnitId = placementJson.optInt("ad_unit_id", id);

            List<NetworkModel> models = new ArrayList<>();
            JSONArray modelsJson = placementJson.optJSONArray("networks");
            for (int j = 0; modelsJson != null && j < modelsJson.length(); j++) {
                JSONObject modelJson = modelsJson.getJSONObject(j);
                JSONObject instanceData = modelJson.optJSONObject("instance_data");
                // A missing "id" gives 0 and a missing "instance_id" gives "".
                NetworkModel model = new NetworkModel(modelJson.getString("name"),
                        modelJson.optInt("id"), modelType(modelJson.optString("type")), adUnitId,
                        modelJson.optString("instance_id"), Collections.emptyList(),
                        instanceData != null ? toObjectMap(instanceData) : new HashMap<String, Object>(),
                        modelJson.optDouble("pricing_value", 0.0));
                // Keeps the model's own default timeout when "fetch_timeout" is absent.
                model.fetchTimeoutMillis = modelJson.optLong("fetch_timeout", model.fetchTimeoutMillis);
                models.add(model);

                // The model stays in the placement even when its network has no credentials entry;
                // it is just not registered with any adapter.
                AdapterConfiguration configuration = configurations.get(model.name);
                if (configuration != null) {
                    configuration.addNetworkModel(adType, model);
                }
            }

            // Kept as JSON text; null when absent.
            JSONObject exchangeData = placementJson.optJSONObject("exchange_data");
            placements.put(id, new MediationConfig.Placement(
                    new PlacementData(id, adType, placementJson.optInt("refresh")),
                    new AdUnit(adUnitId, adType),
                    models,
                    exchangeData != null ? exchangeData.toString() : null,
                    placementJson.optString("exchange_url", null),
                    placementJson.optLong("auction_timeout", DEFAULT_AUCTION_TIMEOUT_MILLIS)));
        }

        // Built after every placement is read, so each adapter's init sees all of its instances.
        return new MediationConfig(placements, new AdapterPool(contextReference, configurations),
                toStringMap(json.optJSONObject("global")));
    }

    private static int modelType(String type) {
        // Matching is case-sensitive; anything else, including "" for a missing type, becomes
        // TRADITIONAL.
        switch (type) {
            case "programmatic":
                return NetworkModel.Type.PROGRAMMATIC;
            case "exchange":
                return NetworkModel.Type.EXCHANGE;
            default:
                return NetworkModel.Type.TRADITIONAL;
        }
    }

    /**
     * A null object gives an empty map; every value is turned into its string form.
     */
    private static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    private static Map<String, Object> toObjectMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values keep their JSON types, such as nested objects, arrays and numbers.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
