// Stand-in for the Adjust SDK's AdjustAttribution (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public class AdjustAttribution {

    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
