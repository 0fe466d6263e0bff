// Stand-in for the PubMatic SDK's bid loader: the latest network result and the auction it gave.
package base;

import model.AuctionState;

public class AdLoader<T> {
    public Object callback;
    public AuctionState<T> auctionState;
}
