/*
 * Uses the system display density, e.g. 10 dp at density 2.75 is 27.5, which the added 0.5 rounds
 * to 28.
 */
package com.torvotia.general.utils;

import android.content.res.Resources;

public class SizeUtils {
    /** Density-independent pixels to pixels, rounded to the nearest pixel. */
    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
