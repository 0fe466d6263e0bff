// Stand-in for the PubMatic SDK's network queue for pictures: downloads to a cache file and hands its path to the listener.
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import imaging.PictureRequest;

public class NetworkHandler {
    public interface ResponseListener<T> {
        void onSuccess(T response);

        void onFailure(String error);
    }

    private final Context context;
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public NetworkHandler(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public void addRequest(http.HttpRequest request, String tag) {
        PictureRequest picture = (PictureRequest) request;
        cancelled.remove(tag);
        new Thread(() -> {
            String path = null;
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(picture.url).openConnection();
                connection.setConnectTimeout(picture.retryPolicy == null ? 0 : picture.retryPolicy.timeoutMs);
                File file = File.createTempFile("picture", null, context.getCacheDir());
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
                path = file.getPath();
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            String result = path;
            String failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!cancelled.contains(tag)) {
                    if (result != null) {
                        picture.onSuccess.listener.onSuccess(result);
                    } else {
                        picture.onError.listener.onFailure(failure);
                    }
                }
            });
        }).start();
    }

    public void cancelRequests(String tag) {
        cancelled.add(tag);
    }
}
