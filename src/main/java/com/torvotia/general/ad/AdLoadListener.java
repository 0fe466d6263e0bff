/*
 * Callback contract for an ad load that ends in success, error or timeout.
 */
package com.torvotia.general.ad;

public interface AdLoadListener {
    void onLoaded(String tips);
    void onError(String tips);
    void onTimeout();
}
