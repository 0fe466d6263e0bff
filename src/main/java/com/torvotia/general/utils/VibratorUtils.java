/*
 * Vibrates for a given duration using a Vibrator cached from the first call's context, and does
 * nothing on devices without vibrator hardware.
 */
package com.torvotia.general.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {

    private static Vibrator mVibrator;


    @SuppressLint("MissingPermission")
    public static void vibrate(Context context, long milliseconds) {
        // Cached after the first lookup, so later calls ignore their context.
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        }
        if (!mVibrator.hasVibrator()) return;
        mVibrator.vibrate(milliseconds);
    }
}
