/*
 * Chooses one winning bid from an auction's list: the highest price wins, equal prices go through
 * tie-break rules, and null entries are skipped.
 */
package melvovia.partner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import base.AdSlotConfig;

public class BidSelector {
    /**
     * Selects the best valid bid from the auction response.
     *
     * @param bids List of bids to be validated.
     * @return Best valid bid.
     */
    @Nullable
    public AdSlotConfig selectBest(@NonNull List bids) {

        Bid winningBid = null;

        // An empty list, or one holding only nulls, yields null.
        if (!bids.isEmpty()) {
            winningBid = (Bid) bids.get(0);
            for (int i = 1; i < bids.size(); i++) {
                Bid bid = (Bid) bids.get(i);
                if (bid != null) {
                    if (winningBid == null) {
                        winningBid = bid;
                    } else if (winningBid.price == bid.price) {
                        // On a tie the newcomer wins if it is not deprioritized while the
                        // positive-priced winner is, or if both cost 0 with partner IDs 0 then 1,
                        // so partner 1 wins.
                        if ((!bid.isDeprioritized() && winningBid.price > 0 && winningBid.isDeprioritized())
                                || (bid.partnerID == 1 && winningBid.partnerID == 0 && winningBid.price == 0)) {
                            winningBid = bid;
                        }
                    } else if (winningBid.price < bid.price) {
                        winningBid = bid;
                    }
                }
            }
        }

        return winningBid;
    }
}
