/*
 * The two child views are found once in onFinishInflate. setStyles and setNativeAd therefore only
 * work on an instance inflated from a layout that contains native_ad_view and primary. setNativeAd
 * writes the headline into primary and then registers the ad with the NativeAdView.
 */
package com.torvotia.general.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.torvotia.general.R;

/**
 * Google's native-templates sample view (copied into apps): shows a native ad in the
 * NativeAdView of its layout, with the ad's headline.
 */
public class TemplateView extends FrameLayout {
    private NativeAdView nativeAdView;
    private TextView primaryView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nativeAdView = findViewById(R.id.native_ad_view);
        primaryView = findViewById(R.id.primary);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A style without a background colour leaves the current background as it is.
        if (styles.getMainBackgroundColor() != null) {
            nativeAdView.setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        primaryView.setText(nativeAd.getHeadline());
        nativeAdView.setNativeAd(nativeAd);
    }
}
