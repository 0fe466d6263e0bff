// Stand-in for the PubMatic SDK's HTTP client: sends a request on a worker thread and answers on the main thread.
package network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkClient {
    public interface Listener {
        void onResponse(int status, String body);
    }

    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public void send(HttpRequest request, Listener onSuccess, Object options, Listener onError) {
        cancelled.remove(request.requestTag);
        new Thread(() -> {
            int status;
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setRequestMethod(request.method.name());
                connection.setConnectTimeout(request.timeout);
                connection.setReadTimeout(request.timeout);
                if (request.headers != null) {
                    request.headers.forEach(connection::setRequestProperty);
                }
                if (request.body != null) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(request.body.getBytes(StandardCharsets.UTF_8));
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                status = -1;
                body = String.valueOf(e.getMessage());
            }
            int code = status;
            String text = body;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (request.requestTag == null || !cancelled.contains(request.requestTag)) {
                    (code / 100 == 2 ? onSuccess : onError).onResponse(code, text);
                }
            });
        }).start();
    }

    public void cancel(String requestTag) {
        cancelled.add(requestTag);
    }
}
