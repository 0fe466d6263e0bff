/*
 * Runnable that pairs a string with an int and picks its logger by which constructor built it. The
 * (text, value) form records kind 0 and logs through AdSDK.logEventWithCodeHelper, while the
 * (value, text) form records kind 1 and logs through AppLogger.LogEvent.
 */
package com.torvotia.general.ad;

import com.torvotia.general.utils.AppLogger;

public final class DelayedAdTask implements Runnable {
    public final String text;
    public final int value;
    public final int kind;

    public DelayedAdTask(String text, int value) {
        this.kind = 0;

        this.text = text;
        this.value = value;
    }

    public DelayedAdTask(int value, String text) {
        this.kind = 1;
        this.value = value;
        this.text = text;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AdSDK.logEventWithCodeHelper(this.text, this.value);
                return;
            default:
                AppLogger.LogEvent(this.text, this.value);
                return;
        }
    }
}
