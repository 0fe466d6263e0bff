// Stand-in for the PubMatic SDK's error callback of a network request: passes the failure to its listener.
package network;

public class RequestErrorListener {
    public final NetworkHandler.ResponseListener listener;

    public RequestErrorListener(NetworkHandler.ResponseListener listener) {
        this.listener = listener;
    }
}
