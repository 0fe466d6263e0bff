// Stand-in for the project's backend server (the host that Constants.baseUrl names) and the
// country look-up: one small HTTP server on 127.0.0.1 that records every request it receives and
// answers each endpoint from what it was sent. Tests and the start point the code's URL settings
// at url().
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
        routes.put("api/v1/verify", this::verify);
        routes.put("api/v2/verify_sub", this::verify);
        routes.put("api/v1/restore", r -> envelope(0, "ok", "{\"croids\":" + new Gson().toJson(croIds) + ",\"ttl\":60}"));
        routes.put("api/v1/transaction_state", r -> envelope(0, "ok",
                "{\"ok\":" + croIds.contains(form(r.body).get("croid")) + "}"));
        server.createContext("/", this::handle);
        routes.put("openrtb/2.5", this::bid);
        routes.put("api/v1/ip_info", this::ipInfo);
        routes.put("api/v1/event", this::event);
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

    /**
     * The purchase endpoints' AES key (IapConfig's aesKey); receipts are encrypted with it,
     * AES/CBC with the key as IV. Null: no receipt can be read, so none is verified.
     */
    public volatile String iapKey;
    /** The purchase tokens verified so far, and the server's order id (croid) of each. */
    private final List<String> verifiedTokens = Collections.synchronizedList(new ArrayList<>());
    private final List<String> croIds = Collections.synchronizedList(new ArrayList<>());

    /**
     * Reads the receipt in plat_data and says yes only if it names the product that extra_data
     * names and carries a purchase token not verified before.
     */
    private Answer verify(Received request) {
        Map<String, String> form = form(request.body);
        JsonObject receipt;
        String sku;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = iapKey.getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            receipt = JsonParser.parseString(new String(cipher.doFinal(
                    Base64.getDecoder().decode(form.get("plat_data"))), StandardCharsets.UTF_8)).getAsJsonObject();
            if (receipt.has("info")) {
                receipt = receipt.getAsJsonObject("info");
            }
            sku = JsonParser.parseString(form.get("extra_data")).getAsJsonObject().get("sku").getAsString();
        } catch (Exception e) {
            return envelope(-1, "invalid receipt", null);
        }
        String token = receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : "";
        boolean named = receipt.has("productId") ? sku.equals(receipt.get("productId").getAsString())
                : receipt.has("productIds") && receipt.getAsJsonArray("productIds").contains(new JsonPrimitive(sku));
        if (!named || token.isEmpty()) {
            return envelope(-1, "invalid receipt", null);
        }
        synchronized (verifiedTokens) {
            if (verifiedTokens.contains(token)) {
                return envelope(-205, "duplicated", null);
            }
            verifiedTokens.add(token);
        }
        String croId = "cro" + croIds.size();
        croIds.add(croId);
        return envelope(0, "ok", "{\"purchased\":true,\"pending\":true,\"croid\":\"" + croId + "\"}");
    }

    /** The answer in the envelope ResponseHandler reads: c (0 is success), m and d. */
    private static Answer envelope(int code, String message, String data) {
        return new Answer(200, "{\"c\":" + code + ",\"m\":\"" + message + "\",\"d\":" + data + "}");
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public void stop() {
        server.stop(0);
    }

    /** The analytics events received by api/v1/event, oldest first. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * The events endpoint: takes the batch from the form part that starts with "events" (the
     * sender joins each key to its value with no separator) and answers 200, or 400 without one.
     */
    private Answer event(Received request) {
        for (String part : request.body.split("&")) {
            if (part.startsWith("events")) {
                try {
                    JSONArray batch = new JSONArray(URLDecoder.decode(part.substring(6), "UTF-8"));
                    for (int i = 0; i < batch.length(); i++) {
                        events.add(batch.getJSONObject(i));
                    }
                    return new Answer(200, "{\"c\":0,\"m\":\"ok\"}");
                } catch (Exception e) {
                    return new Answer(400, String.valueOf(e.getMessage()));
                }
            }
        }
        return new Answer(400, "no events");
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

    /** The country look-up: c 0 with the country when it is known, else c 1. */
    private Answer ipInfo(Received request) {
        String known = country;
        return known == null ? new Answer(200, "{\"c\":1,\"m\":\"unknown address\",\"d\":null}")
                : new Answer(200, "{\"c\":0,\"m\":\"ok\",\"d\":{\"country\":\"" + known + "\"}}");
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
