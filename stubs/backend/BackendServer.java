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
