// Stand-in for the project's backend server (the host that Constants.baseUrl names) and the
// country look-up: one small HTTP server on 127.0.0.1 that records every request it receives and
// answers each endpoint from what it was sent. Tests and the start point the code's URL settings
// at url().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** An endpoint's answer: the status and the body. */
    public static final class Answer {
        public final int status;
        public final String body;

        public Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Function<Received, Answer>> routes = new HashMap<>();

    /** The country the look-up api/v1/ip_info finds for this machine's callers; null: unknown. */
    public volatile String country;

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each endpoint the code calls answers through its route here.
        server.createContext("/", this::handle);
        routes.put("api/v1/ip_info", this::ipInfo);
        routes.put("openrtb/2.5", this::bid);
        server.start();
    }

    /** The base URL, with its trailing slash, as Constants.baseUrl holds it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received so far for one path, such as "api/v1/event". */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received()) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    /** The country look-up: c 0 with the country when it is known, else c 1. */
    private Answer ipInfo(Received request) {
        String known = country;
        return known == null ? new Answer(200, "{\"c\":1,\"m\":\"unknown address\",\"d\":null}")
                : new Answer(200, "{\"c\":0,\"m\":\"ok\",\"d\":{\"country\":\"" + known + "\"}}");
    }

    /** Partner bidding (OpenRTB 2.5): one bid per impression, priced at its floor; 204 when none. */
    private Answer bid(Received request) {
        try {
            JSONObject rtb = new JSONObject(request.body);
            JSONArray imps = rtb.optJSONArray("imp");
            JSONArray bids = new JSONArray();
            for (int i = 0; imps != null && i < imps.length(); i++) {
                JSONObject imp = imps.getJSONObject(i);
                boolean video = imp.has("video");
                JSONObject format = video ? imp.getJSONObject("video") : imp.optJSONObject("banner");
                String id = rtb.getString("id") + "-" + imp.getString("id");
                bids.put(new JSONObject().put("id", id).put("impid", imp.getString("id"))
                        .put("price", imp.optDouble("bidfloor", 0))
                        .put("adm", video ? "<VAST version=\"3.0\"><Ad id=\"" + id + "\"/></VAST>" : "<div>" + id + "</div>")
                        .put("w", format == null ? 0 : format.optInt("w")).put("h", format == null ? 0 : format.optInt("h"))
                        .put("ext", new JSONObject().put("crtype", video ? "video" : "banner")));
            }
            if (bids.length() == 0) {
                return new Answer(204, "");
            }
            return new Answer(200, new JSONObject().put("id", rtb.getString("id")).put("cur", "USD")
                    .put("seatbid", new JSONArray().put(new JSONObject().put("seat", "pubmatic").put("bid", bids))).toString());
        } catch (JSONException e) {
            return new Answer(400, String.valueOf(e.getMessage()));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Received request = new Received(exchange.getRequestMethod(), path,
                exchange.getRequestURI().getRawQuery(), headers, body);
        received.add(request);
        Function<Received, Answer> route;
        synchronized (routes) {
            route = routes.get(path);
        }
        Answer answer = route == null ? new Answer(404, "") : route.apply(request);
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
