// Stand-in for the PubMatic SDK's success callback of a network request: passes the answer to its listener.
package network;

public class RequestSuccessListener {
    public final NetworkHandler.ResponseListener listener;

    public RequestSuccessListener(NetworkHandler.ResponseListener listener) {
        this.listener = listener;
    }
}
