/*
 * Runnable that carries one string argument and, when run, passes it to one of seven static
 * handlers chosen by an integer kind. Kinds 0 to 4 go to the AdSDK event, toast, native,
 * config-version and video helpers. Kind 5 goes to IapPaySDK.showToast, and any other value goes
 * to UserFilteringSDK.onConfigReceived. The constructor stores the argument the same way for every
 * kind, so kind matters only in run.
 */
package com.torvotia.general.ad;

import com.torvotia.general.track.IapPaySDK;
import com.torvotia.general.track.UserFilteringSDK;

public final class AdSdkTask implements Runnable {
    public final int kind;
    public final String arg;


    public AdSdkTask(String arg, int kind) {
        this.kind = kind;
        switch (kind) {
            case 0:
                this.arg = arg;
                return;
            case 1:
                this.arg = arg;
                return;
            case 2:
                this.arg = arg;
                return;
            case 3:
                this.arg = arg;
                return;
            case 4:
                this.arg = arg;
                return;
            case 5:
                this.arg = arg;
                return;
            default:
                this.arg = arg;
                return;
        }
    }


    @Override
    public final void run() {
        // Any kind outside 0 to 5, including negative values, falls to the default branch and
        // reaches UserFilteringSDK.
        switch (this.kind) {
            case 0:
                AdSDK.logEventHelper(this.arg);
                return;
            case 1:
                AdSDK.showToastHelper(this.arg);
                return;
            case 2:
                AdSDK.showNativeHelper(this.arg);
                return;
            case 3:
                AdSDK.setFirebaseConfigVersion(this.arg);
                return;
            case 4:
                AdSDK.showVideoHelper(this.arg);
                return;
            case 5:
                IapPaySDK.showToast(this.arg);
                return;
            default:
                UserFilteringSDK.onConfigReceived(this.arg);
                return;
        }
    }
}
