// Stand-in for the PubMatic SDK's auction result (POBAdResponse): the bids, their filtered and sorted lists and the winner.
package auction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import core.AdSlotConfig;
import melvovia.partner.Bid;

public class AuctionState<T> {
    public List<T> bids = new ArrayList<>();
    public List<T> filteredBids;
    public List<T> sortedBids;
    public T winningBid;
    public String adUnitId;
    public String placement;
    public int sequence;
    public JSONObject extras;
    public boolean flag;
    public AdSlotConfig slotConfig;

    public T getBid(String bidId) {
        for (T bid : bids) {
            if (((Bid) bid).bidId.equals(bidId)) {
                return bid;
            }
        }
        return null;
    }
}
