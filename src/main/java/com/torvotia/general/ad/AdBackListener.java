/*
 * Called back with an int id and a placement string.
 */
package com.torvotia.general.ad;

public interface AdBackListener {
    void onBack(int adId, String placement);
}
