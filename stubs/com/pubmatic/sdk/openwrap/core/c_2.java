// Stand-in for the PubMatic OpenWrap SDK's ad request (obfuscated name): what the partner's bid request is built from.
package com.pubmatic.sdk.openwrap.core;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** Publisher id. */
    public String a;
    /** Profile id. */
    public int b;
    /** The app's store URL. */
    public Object c;
    /** Network timeout in seconds. */
    public int d = 5;
    /** The impressions asked for, as OpenRTB imp objects. */
    public final List<JSONObject> e = new ArrayList<>();
    /** Debug request. */
    public boolean g;
    /** Test request. */
    public Boolean h;
    /** Bidding endpoint; null means the partner's default. */
    public String i;
}
