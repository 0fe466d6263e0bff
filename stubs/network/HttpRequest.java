// Stand-in for the PubMatic SDK's HTTP request: method, URL, body, headers, timeout and tag.
package network;

import java.util.Map;

public class HttpRequest {
    public enum Method { GET, POST }

    public Method method = Method.GET;
    public String url;
    public String body;
    public Map<String, String> headers;
    public int timeout;
    public String requestTag;

    @Override
    public String toString() {
        return method + " " + url + " " + body;
    }
}
