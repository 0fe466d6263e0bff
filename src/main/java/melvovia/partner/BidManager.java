/*
 * Keeps a public HashMap from bid group to core.BidSelector that callers fill directly, and
 * getBidSelector returns null for an unknown group. getWinningBid needs only an AuctionState: it
 * prefers the stored winner and otherwise asks a new melvovia.partner.BidSelector for the best of
 * state.bids.
 */
package melvovia.partner;

import java.util.HashMap;
import java.util.Map;

import auction.AuctionState;
import core.BidSelector;

/**
 * Holds the renderer maker of each bid group and names the winner of an auction.
 */
public class BidManager {

    public final Map<Object, BidSelector<Bid>> bidSelectors = new HashMap<>();

    /** The auction's winner, or its best bid when none was named yet. */
    public static Bid getWinningBid(AuctionState<Bid> state) {
        if (state == null) {
            return null;
        }
        return state.winningBid != null ? state.winningBid : (Bid) new melvovia.partner.BidSelector().selectBest(state.bids);
    }

    public BidSelector<Bid> getBidSelector(Object group) {
        return bidSelectors.get(group);
    }
}
