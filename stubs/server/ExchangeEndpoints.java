/*
 * Stands in for the mediation library's exchange, tracking and events servers (not available):
 * endpoints on the StubServer. The exchange runs a first-price auction of the request's local
 * mediation winner, its PMN bidders (each bids the "pricing_value" of its instance in the config
 * file) and the placement's own exchange demand ("exchange_demand" in the config file); the
 * tracking endpoint checks the hash of completion requests; the events endpoint takes the SDK's
 * analytics events. StubServer records every request.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExchangeEndpoints {
    private static final String EXCHANGE_PATH = "/exchange";
    private static final String TRACKING_PATH = "/track/";
    private static final String EVENTS_PATH = "/sdk_event";
    /** The setting the marketplace SDK stand-in posts its events to. */
    private static final String EVENTS_ENDPOINT_PROPERTY = "fairbid.events.endpoint";

    /** Reply header names (as the SDK stand-in reads them) and ad type values. */
    static final String AD_TYPE = "X-ad-type", SESSION_ID = "X-session-id", AD_NETWORK = "X-ad-network",
            CONTENT_ID = "X-content-id", AD_DOMAIN = "X-ad-domain", CREATIVE_ID = "X-creative-id",
            CAMPAIGN_ID = "X-campaign-id";
    static final int TYPE_HTML = 1, TYPE_MRAID = 2, TYPE_VAST = 3, TYPE_PMN = 4, TYPE_TMN = 14;
    /** Bits of request_params.supported_types_bitwise. */
    static final int BIT_HTML = 1, BIT_VAST = 4;
    static final String HASH_SECRET = "YOUR_HASH_SECRET";
    /** The completion requests whose hash checked out, as their raw query. */
    public static final List<String> verifiedCompletions = new CopyOnWriteArrayList<>();

    private ExchangeEndpoints() {
    }

    public static void register(final StubServer server) {
        server.register(EXCHANGE_PATH, new StubServer.Endpoint() {
            @Override
            public StubServer.Response handle(StubServer.Request request, StubServer stubServer) throws Exception {
                return auction(new JSONObject(request.body), stubServer);
            }
        });
        server.register(TRACKING_PATH, new StubServer.Endpoint() {
            @Override
            public StubServer.Response handle(StubServer.Request request, StubServer stubServer) throws Exception {
                return track(request, stubServer);
            }
        });
        server.register(EVENTS_PATH, new StubServer.Endpoint() {
            @Override
            public StubServer.Response handle(StubServer.Request request, StubServer stubServer) throws Exception {
                new JSONObject(request.body).getString("event");
                return StubServer.Response.json(new JSONObject());
            }
        });
        System.setProperty(EVENTS_ENDPOINT_PROPERTY, server.url(EVENTS_PATH));
    }

    /** The highest bid wins; the local mediation winner keeps a tie. No bid gives 204. */
    static StubServer.Response auction(JSONObject body, StubServer server) throws JSONException {
        int placementId = body.getJSONObject("unit_params").getInt("placement_id");
        int supported = body.getJSONObject("request_params").optInt("supported_types_bitwise");
        JSONObject auctionData = body.optJSONObject("mediation_auction_data");
        String session = UUID.randomUUID().toString();

        JSONObject placement = placement(server, placementId);
        JSONObject localWinner = null;
        JSONObject pmnWinner = null;
        JSONObject exchangeWinner = null;
        double best = -1;
        if (auctionData != null) {
            JSONArray bids = auctionData.optJSONArray("mediation_bids");
            for (int i = 0; bids != null && i < bids.length(); i++) {
                JSONObject bid = bids.getJSONObject(i);
                if (bid.optBoolean("winner") && "fill".equals(bid.optString("request_outcome"))) {
                    localWinner = bid;
                    best = price(placement, bid.optString("placement_id"));
                }
            }
            JSONArray pmnBids = auctionData.optJSONArray("pmn_bids");
            for (int i = 0; pmnBids != null && i < pmnBids.length(); i++) {
                JSONObject bid = pmnBids.getJSONObject(i);
                double price = price(placement, bid.optString("pmn_placement"));
                if (price > best) {
                    pmnWinner = bid;
                    best = price;
                }
            }
        }
        JSONArray demand = placement == null ? null : placement.optJSONArray("exchange_demand");
        for (int i = 0; demand != null && i < demand.length(); i++) {
            JSONObject ad = demand.getJSONObject(i);
            if (typeOf(ad, supported) != 0 && ad.getDouble("price") > best) {
                exchangeWinner = ad;
                best = ad.getDouble("price");
            }
        }

        StubServer.Response response;
        JSONObject reply = new JSONObject();
        reply.put("auction", new JSONObject().put("auction_id", session).put("pricing_value", best));
        JSONObject tracking = tracking(server, session);
        if (exchangeWinner != null) {
            reply.put("ad", new JSONObject().put("markup", exchangeWinner.getString("markup")));
            reply.put("tracking", new JSONObject().put("completion", tracking.getString("completion")));
            reply.put("mediation_fallback", new JSONObject().put("tracking", tracking));
            response = StubServer.Response.json(reply);
            response.headers.put(AD_TYPE, String.valueOf(typeOf(exchangeWinner, supported)));
            response.headers.put(AD_NETWORK, exchangeWinner.optString("network", "exchange"));
            response.headers.put(AD_DOMAIN, exchangeWinner.optString("ad_domain"));
            response.headers.put(CREATIVE_ID, exchangeWinner.optString("creative_id"));
            response.headers.put(CAMPAIGN_ID, exchangeWinner.optString("campaign_id"));
        } else if (pmnWinner != null) {
            String bidResponse = new JSONObject().put("id", session)
                    .put("ext_data", pmnWinner.optString("pmn_session", pmnWinner.getString("pmn_placement")))
                    .toString();
            reply.put("pmn", new JSONObject().put("pmn_id", pmnWinner.getString("pmn_id")));
            reply.put("ad", new JSONObject().put("markup", bidResponse));
            reply.put("mediation_fallback", new JSONObject().put("tracking", tracking));
            response = StubServer.Response.json(reply);
            response.headers.put(AD_TYPE, String.valueOf(TYPE_PMN));
            response.headers.put(AD_NETWORK, pmnWinner.getString("pmn_id"));
        } else if (localWinner != null) {
            reply.put("tracking", tracking);
            response = StubServer.Response.json(reply);
            response.headers.put(AD_TYPE, String.valueOf(TYPE_TMN));
        } else {
            return new StubServer.Response(204, null, null);
        }
        response.headers.put(SESSION_ID, session);
        response.headers.put(CONTENT_ID, String.valueOf(placementId));
        return response;
    }

    /** The "pricing_value" of the placement's network instance with this id, 0 without one. */
    private static double price(JSONObject placement, String instanceId) throws JSONException {
        JSONArray networks = placement == null ? null : placement.optJSONArray("networks");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.getJSONObject(i);
            if (instanceId.equals(network.optString("instance_id"))) {
                return network.optDouble("pricing_value", 0);
            }
        }
        return 0;
    }

    /** The reply ad type of an exchange ad ("html", "mraid" or "vast"), 0 when the client cannot show it. */
    private static int typeOf(JSONObject ad, int supported) {
        String type = ad.optString("type", "html");
        if (("html".equals(type) || "mraid".equals(type)) && (supported & BIT_HTML) != 0) {
            return "html".equals(type) ? TYPE_HTML : TYPE_MRAID;
        }
        return "vast".equals(type) && (supported & BIT_VAST) != 0 ? TYPE_VAST : 0;
    }

    private static JSONObject placement(StubServer server, int placementId) throws JSONException {
        for (Iterator<String> apps = server.apps.keys(); apps.hasNext(); ) {
            JSONArray placements = server.apps.getJSONObject(apps.next()).optJSONArray("placements");
            for (int i = 0; placements != null && i < placements.length(); i++) {
                JSONObject placement = placements.getJSONObject(i);
                if (placement.optInt("id", -1) == placementId) {
                    return placement;
                }
            }
        }
        return null;
    }

    private static JSONObject tracking(StubServer server, String session) throws JSONException {
        JSONObject tracking = new JSONObject();
        for (String kind : new String[]{"impression", "click", "completion"}) {
            tracking.put(kind, server.url(TRACKING_PATH + kind + "?imp=" + session));
        }
        return tracking;
    }

    /**
     * Impression and click requests are taken as they come. A completion request must carry
     * hash_value = SHA-512 of the completion URL, its UTC timestamp as "yyyy-MM-dd HH:mm:ss" and the
     * secret; a wrong or missing hash gets 400.
     */
    static StubServer.Response track(StubServer.Request request, StubServer server) throws Exception {
        if (request.path.endsWith("/completion")) {
            Map<String, String> query = query(request.query);
            String url = server.url(TRACKING_PATH + "completion?imp=" + query.get("imp"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timestamp = query.get("timestamp");
            String expected = timestamp == null ? null
                    : sha512(url + format.format(new Date(Long.parseLong(timestamp) * 1000)) + HASH_SECRET);
            if (expected == null || !expected.equals(query.get("hash_value"))) {
                return new StubServer.Response(400, "{\"error\":\"bad hash\"}", "application/json");
            }
            verifiedCompletions.add(request.query);
        }
        return StubServer.Response.json(new JSONObject());
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }
}
