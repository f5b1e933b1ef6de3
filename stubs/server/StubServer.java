/*
 * Stands in for the mediation library's backend servers: one local HTTP server on 127.0.0.1.
 * It serves the config (mediate) endpoint from a JSON file of apps, placements and networks;
 * other endpoints (exchange, tracking, events) are registered on it with register(..).
 * Every request that reaches it is recorded in requests.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {
    /**
     * The setting the library reads the config endpoint from.
     */
    private static final String CONFIG_ENDPOINT_PROPERTY = "fairbid.config.endpoint";
    public static final String CONFIG_PATH = "/mediate";

    public final HttpServer server;
    public final JSONObject apps;
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    /**
     * A request as it reached the server.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " " + body;
        }
    }

    /**
     * Answers one recorded request: the status, the body (may be null) and its content type.
     */
    public interface Endpoint {
        Response handle(Request request, StubServer server) throws Exception;
    }

    public static final class Response {
        public final int status;
        public final String body;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(JSONObject body) {
            return new Response(200, body.toString(), "application/json");
        }
    }

    private StubServer(JSONObject apps) throws IOException {
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        register(CONFIG_PATH, new Endpoint() {
            @Override
            public Response handle(Request request, StubServer stubServer) throws Exception {
                return mediate(request);
            }
        });
        // Endpoints of other stand-ins are registered here.
        ExchangeEndpoints.register(this);
    }

    /**
     * Starts the server on a free port with the config file and points the library's setting at
     * it.
     */
    public static StubServer start(File configFile) throws IOException {
        String text = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
        StubServer stubServer;
        try {
            stubServer = new StubServer(new JSONObject(text).getJSONObject("apps"));
        } catch (JSONException e) {
            throw new IOException("Bad config file " + configFile, e);
        }
        stubServer.server.start();
        System.setProperty(CONFIG_ENDPOINT_PROPERTY, stubServer.url(CONFIG_PATH));
        return stubServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * http://127.0.0.1:port followed by the path.
     */
    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + path;
    }

    /**
     * Serves the path with the endpoint, recording each request first.
     */
    public void register(String path, final Endpoint endpoint) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                        read(exchange.getRequestBody()));
                requests.add(request);
                Response response;
                try {
                    response = endpoint.handle(request, StubServer.this);
                } catch (Exception e) {
                    response = new Response(500, String.valueOf(e), "text/plain");
                }
                for (Map.Entry<String, String> header : response.headers.entrySet()) {
                    exchange.getResponseHeaders().add(header.getKey(), header.getValue());
                }
                if (response.body == null) {
                    exchange.sendResponseHeaders(response.status, -1);
                } else {
                    byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", response.contentType);
                    exchange.sendResponseHeaders(response.status, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                }
                exchange.close();
            }
        });
    }

    /**
     * The requests recorded for a path.
     */
    public List<Request> requestsTo(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The config request is a JSON body {"app_id", "networks": [canonical names on board]}. The
     * reply is the app's entry of the file without the networks (and their models in the
     * placements) that are not on board; exchange URLs that are paths are made URLs of this
     * server. An unknown app id gets 404.
     */
    private Response mediate(Request request) throws JSONException {
        JSONObject body = new JSONObject(request.body);
        JSONObject app = apps.optJSONObject(body.getString("app_id"));
        if (app == null) {
            return new Response(404, "{}", "application/json");
        }
        Set<String> onBoard = new HashSet<>();
        JSONArray reported = body.optJSONArray("networks");
        for (int i = 0; reported != null && i < reported.length(); i++) {
            onBoard.add(reported.getString(i));
        }

        JSONObject config = new JSONObject(app.toString());
        config.put("networks", onBoardOnly(config.optJSONArray("networks"), onBoard));
        JSONArray placements = config.optJSONArray("placements");
        for (int i = 0; placements != null && i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            placement.put("networks", onBoardOnly(placement.optJSONArray("networks"), onBoard));
            String exchangeUrl = placement.optString("exchange_url", "");
            if (exchangeUrl.startsWith("/")) {
                placement.put("exchange_url", url(exchangeUrl));
            }
        }
        return Response.json(config);
    }

    private static JSONArray onBoardOnly(JSONArray networks, Set<String> onBoard) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.getJSONObject(i);
            if (onBoard.contains(network.getString("name"))) {
                kept.put(network);
            }
        }
        return kept;
    }
}
