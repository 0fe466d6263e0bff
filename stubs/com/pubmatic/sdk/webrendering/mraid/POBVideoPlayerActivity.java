// Stand-in for the PubMatic SDK's MRAID video player screen; i holds the listeners of the videos it plays.
package com.pubmatic.sdk.webrendering.mraid;

import android.app.Activity;

import java.util.List;

public class POBVideoPlayerActivity extends Activity {
    public static List<d_2> i;
}
