// Stand-in for the PubMatic SDK's picture download request: a URL and its callbacks.
package imaging;

import network.RequestErrorListener;
import network.RequestSuccessListener;

public class PictureRequest extends http.HttpRequest {
    public final RequestSuccessListener onSuccess;
    public final RequestErrorListener onError;

    public PictureRequest(String url, RequestSuccessListener onSuccess, int maxWidth, int maxHeight,
                          Object scaleType, Object config, RequestErrorListener onError) {
        this.url = url;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }
}
