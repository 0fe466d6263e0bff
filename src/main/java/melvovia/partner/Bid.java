/*
 * Reads one bid JSON object into public fields once, in the constructor, and exposes them through
 * AdSlotConfig getters and plain accessors. Missing keys fall back to org.json defaults or to the
 * defaults given here. Partner values come from ext, which is replaced by an empty object when
 * absent, so every ext read still gets its default.
 */
package melvovia.partner;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import base.AdSlotConfig;

/**
 * One bid of an OpenRTB 2.5 answer: id, impression, price, creative and size, with the partner's
 * own fields in its ext object.
 */
public class Bid implements AdSlotConfig {

    /** One error the partner reported for this bid. */
    public static class BidError {
        public int code;
        public String message;
    }

    public String bidId;
    public String impId;
    public int adSlotId;
    public double price;
    public Object creative;
    public int width;
    public int height;
    public int partnerID;
    /** 1 for a partner bid that can win. */
    public int status;
    public boolean deprioritized;
    public int skipOffset;
    public String creativeType;
    public boolean autoClickTracking;
    public boolean rendered;
    /** The seat (bidder) that made the bid. */
    public Object group;
    public List<BidError> errors = new ArrayList<>();

    public Bid(@NonNull JSONObject bid) {
        bidId = bid.optString("id");
        impId = bid.optString("impid");
        // The same "impid" key is read again as an int: a numeric impid such as "7" gives 7, and a
        // non-numeric one gives 0.
        adSlotId = bid.optInt("impid");
        price = bid.optDouble("price", 0);
        // Null, not an empty string, when "adm" is missing, so getRenderableContent can return
        // null.
        creative = bid.optString("adm", null);
        width = bid.optInt("w");
        height = bid.optInt("h");
        JSONObject ext = bid.optJSONObject("ext");
        if (ext == null) {
            ext = new JSONObject();
        }
        partnerID = ext.optInt("partnerid");
        // A bid without ext.status counts as status 1.
        status = ext.optInt("status", 1);
        deprioritized = ext.optBoolean("deprioritized");
        skipOffset = ext.optInt("skipoffset");
        // Defaults to "banner" when crtype is absent.
        creativeType = ext.optString("crtype", "banner");
        autoClickTracking = ext.optBoolean("clicktracking");
        JSONArray errorList = ext.optJSONArray("errors");
        // The null test in the loop condition leaves the list empty when ext has no errors array.
        for (int i = 0; errorList != null && i < errorList.length(); i++) {
            BidError error = new BidError();
            error.code = errorList.optJSONObject(i).optInt("code");
            error.message = errorList.optJSONObject(i).optString("message");
            errors.add(error);
        }
    }

    public boolean isDeprioritized() {
        return deprioritized;
    }

    public int getAdSlotId() {
        return adSlotId;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public boolean isAutoClickTrackingEnabled() {
        return autoClickTracking;
    }

    public Object getRenderableContent() {
        return creative;
    }

    /**
     * Returns the impression id as a string, while getAdSlotId returns the same key parsed as an
     * int.
     */
    @Override
    public String getPlacementId() {
        return impId;
    }

    @Override
    public boolean isAutoClickEnabled() {
        return autoClickTracking;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Bid " + bidId + " (imp " + impId + ", " + price + ")";
    }
}
