// Stand-in for the PubMatic SDK's bidding partner: its name, its loaders, its request and its answer.
package base;

import java.util.Map;

import model.AuctionState;

public abstract class AdPartner<T> implements LoaderFactory<T> {
    public String name;
    public Object ad;

    public abstract Map<String, AdLoader<T>> getLoaders();

    public abstract void destroy();

    public abstract void sendRequest();

    public abstract AuctionState<T> getAd();
}
