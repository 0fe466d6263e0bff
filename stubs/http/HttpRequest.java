// Stand-in for the PubMatic SDK's HTTP request under its queue name: network.HttpRequest with a retry policy.
package http;

public class HttpRequest extends network.HttpRequest {
    public RequestRetryPolicy retryPolicy;
}
