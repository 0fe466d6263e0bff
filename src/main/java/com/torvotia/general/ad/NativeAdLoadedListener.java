/*
 * Bridges Google's loaded callback to NativeAd.handleNativeAdLoaded, adding the NativeAd instance
 * and the app's listener captured at construction, since the Google interface supplies only the
 * ad.
 */
package com.torvotia.general.ad;

/**
 * NativeAd.loadAd's Google native-ad loaded listener: hands the loaded ad to NativeAd.
 */
public final class NativeAdLoadedListener implements com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener {
    private final NativeAd nativeAd;
    private final AdLoadListener listener;

    public NativeAdLoadedListener(NativeAd nativeAd, AdLoadListener listener) {
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    @Override
    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
        NativeAd.handleNativeAdLoaded(nativeAd, listener, ad);
    }
}
