/*
 * Runnable that defers a reload or load timeout callback. It holds a target object and a start
 * time, and dispatches on an integer kind when run. Kinds 0 to 4 cast the target to an Activity
 * and call the matching timeout method of an interstitial, native or reward-video helper. Kind 5
 * is set only by the second constructor, and for it run passes the stored a_2 source to a_2.c. The
 * start time is forwarded unchanged in every case.
 */
package com.torvotia.general.ad;

import android.app.Activity;

public final class DeferredAdCall implements Runnable {
    public final Object target;
    public final long startTime;
    public final int kind;


    /**
     * Only kinds 0 to 4 suit this constructor. Any other value reaches the default branch of run,
     * which casts the Activity to a_2 and throws ClassCastException.
     */
    public DeferredAdCall(Activity activity, long startTime, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.target = activity;
                this.startTime = startTime;
                return;
            case 2:
                this.target = activity;
                this.startTime = startTime;
                return;
            case 3:
                this.target = activity;
                this.startTime = startTime;
                return;
            default:
                this.target = activity;
                this.startTime = startTime;
                return;
        }
    }

    public DeferredAdCall(com.applovin.exoplayer2.b.g_2.a_2 source, long startTime) {
        this.kind = 5;
        this.target = source;
        this.startTime = startTime;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                InterstitialAdHelper.reloadTimeout((Activity) this.target,this.startTime);
                return;
            case 1:
                InterstitialAdHelper2.reloadTimeout((Activity) this.target, this.startTime);
                return;
            case 2:
                NativeAdHelper.onReloadTimeout((Activity) this.target, this.startTime);
                return;
            case 3:
                RewardVideoAdHelper.onReloadTimeoutDeferred((Activity) this.target, this.startTime);
                return;
            case 4:
                RewardVideoAdHelper2.onLoadTimeout((Activity) this.target, this.startTime);
                return;
            default:
                com.applovin.exoplayer2.b.g_2.a_2.c((com.applovin.exoplayer2.b.g_2.a_2) this.target, this.startTime);
                return;
        }
    }
}
