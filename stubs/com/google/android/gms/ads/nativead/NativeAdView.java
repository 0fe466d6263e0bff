// Stand-in for Google Mobile Ads' native ad view: setting the ad records its impression; a click
// on the view is the ad's click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setOnClickListener(v -> nativeAd.performClick(null));
        // The impression counts at once, not when the view becomes visible.
        nativeAd.recordImpression(null);
    }
}
