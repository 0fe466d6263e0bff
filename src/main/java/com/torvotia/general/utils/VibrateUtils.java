/*
 * Singleton whose init stores a context and Vibrator in static fields. Every Vibrate method and
 * destroy use that vibrator, so init must run first. The strength-based Vibrate either plays one
 * pulse or loops a pulse pattern, which a Handler cancels after the given time.
 */
package com.torvotia.general.utils;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

public class VibrateUtils {

    public static Context myContext;
    public static Vibrator vibrator;
    private static VibrateUtils instance;

    private VibrateUtils() {

    }


    public static VibrateUtils getInstance() {
        if (instance == null) {
            instance = new VibrateUtils();
        }
        return instance;
    }


    public void init(Context context) {
        myContext = context;
        vibrator = (Vibrator) myContext.getSystemService(Service.VIBRATOR_SERVICE);
    }


    /**
     * strength 1000 vibrates once for milliseconds; otherwise strength-ms pulses repeat until then.
     */
    public void Vibrate(int strength, final int milliseconds) {
        if (strength == 1000) {
            vibrator.vibrate(milliseconds);
        } else {
            if (strength < 100) {
                // Pulses under 100 ms get 10 ms gaps, e.g. strength=50 cycles 10 off, 50 on.
                long[] pattern = {10, strength, 10, strength}; // OFF/ON/OFF/ON...               
                // Repeat index 1 loops from the first ON entry, so the pattern keeps running until
                // cancel is called.
                vibrator.vibrate(pattern, 1);
            } else {
                // From 100 upward the gaps shrink to 1 ms. For example, strength 200 cycles 1 ms
                // off, 200 ms on.
                long[] pattern = {1, strength, 1, strength}; // OFF/ON/OFF/ON...               
                vibrator.vibrate(pattern, 1);
            }
            // new Handler() binds to the calling thread's Looper, so the caller needs one. cancel
            // stops any vibration in progress, not only this pattern.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    vibrator.cancel();
                }
            }, milliseconds);
        }
    }


    public void Vibrate(long milliseconds) {
        vibrator.vibrate(milliseconds);
    }


    public void Vibrate(long[] pattern, boolean isRepeat) {
        // isRepeat loops from the second entry of the pattern, while -1 plays it once.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }


    public void destroy() {
        vibrator.cancel();
    }
}
