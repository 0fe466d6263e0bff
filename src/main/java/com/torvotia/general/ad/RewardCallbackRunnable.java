/*
 * Defers a reward-ad show attempt by capturing a listener and a code so the call can be posted and
 * run later; kind 0 goes to the first reward helper's deferred timeout show, and any other kind
 * goes to the second helper's retry.
 */
package com.torvotia.general.ad;

public final class RewardCallbackRunnable implements Runnable {

    public final AdRewardListener listener;
    public final int code;

    public final int kind;

    public RewardCallbackRunnable( AdRewardListener listener, int code, int kind)
    {
        this.kind=kind;
        this.listener = listener;
        this.code = code;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:

                RewardVideoAdHelper.showAdUntilTimeoutDeferred(listener, code);
                break;
            default:
                RewardVideoAdHelper2.retryShowAdUntilTimeout(listener, code);
                break;
        }
    }
}
