package com.torvotia.general.ad;

/**
 * Receives the stages of one ad display; onError carries the failure as text.
 */
public interface AdShowListener {
    /**
     * Called when an ad is displayed.
     */
    void onShown();

    /**
     * Called when an ad is clicked.
     */
    void onClick();

    /**
     * Called when the ad encounters an error.
     */
    void onError(String data);

    /**
     * Called when the user is eligible to receive a reward.
     */
    void onRewarded();

    /**
     * Called when the ad is closed.
     */
    void onClose();
}
