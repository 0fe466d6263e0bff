// Stand-in for the PubMatic SDK's OpenRTB response parser: one Bid per seatbid bid, grouped by its seat.
package response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melvovia.partner.Bid;
import model.AuctionState;

public class ResponseParser {
    public AuctionState<Bid> parse(String body) throws JSONException {
        JSONObject response = new JSONObject(body);
        AuctionState<Bid> state = new AuctionState<>();
        JSONArray seats = response.optJSONArray("seatbid");
        for (int i = 0; seats != null && i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            JSONArray bids = seat.getJSONArray("bid");
            for (int j = 0; j < bids.length(); j++) {
                Bid bid = new Bid(bids.getJSONObject(j));
                bid.group = seat.optString("seat");
                state.bids.add(bid);
            }
        }
        return state;
    }
}
