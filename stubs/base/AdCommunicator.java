// Stand-in for the PubMatic SDK's bid communicator: parses a partner's HTTP answer into an auction for its listener.
package base;

import com.pubmatic.sdk.common.log.POBLog;

import model.AuctionState;
import network.NetworkClient;
import response.ResponseParser;
import response.ResponseValidator;

public class AdCommunicator<T> implements NetworkClient.Listener {
    public interface Listener<T> {
        void onResponse(AuctionState<T> state);
    }

    public final Object request;
    public final ResponseParser parser;
    public final ResponseValidator validator;
    public final NetworkClient networkClient;
    public Listener<T> listener;
    /** The latest raw answer. */
    public Object responseCallback;

    public AdCommunicator(Object request, ResponseParser parser, ResponseValidator validator, NetworkClient networkClient) {
        this.request = request;
        this.parser = parser;
        this.validator = validator;
        this.networkClient = networkClient;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(int status, String body) {
        responseCallback = body;
        try {
            if (status != 200) {
                throw new IllegalStateException("No bids: HTTP " + status + " " + body);
            }
            AuctionState<T> state = (AuctionState<T>) parser.parse(body);
            if (listener != null) {
                listener.onResponse(state);
            }
        } catch (Exception e) {
            POBLog.error("POBCommunicator", "Ad request failed: %s", e.getMessage());
        }
    }
}
