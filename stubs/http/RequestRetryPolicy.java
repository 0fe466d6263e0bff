// Stand-in for the PubMatic SDK's retry policy: timeout, retries and backoff.
package http;

public class RequestRetryPolicy {
    public final int timeoutMs;
    public final int retries;
    public final float backoff;

    public RequestRetryPolicy(int timeoutMs, int retries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
        this.backoff = backoff;
    }
}
