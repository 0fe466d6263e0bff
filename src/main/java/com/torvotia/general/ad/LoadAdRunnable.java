/*
 * Captures the four arguments of a load so it can be posted now and replayed later through
 * NativeAd.retryLoadAd; it holds the Activity until it runs or is dropped.
 */
package com.torvotia.general.ad;

import android.app.Activity;

/**
 * NativeAd.loadAd's retry while the SDK is not yet initialised: loads again with the same arguments.
 */
public final class LoadAdRunnable implements Runnable {
    private final NativeAd nativeAd;
    private final Activity activity;
    private final String posId;
    private final AdLoadListener listener;

    public LoadAdRunnable(NativeAd nativeAd, Activity activity, String posId, AdLoadListener listener) {
        this.nativeAd = nativeAd;
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    @Override
    public void run() {
        NativeAd.retryLoadAd(nativeAd, activity, posId, listener);
    }
}
