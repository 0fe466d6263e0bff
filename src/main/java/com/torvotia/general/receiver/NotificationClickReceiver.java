/*
 * Asks the package manager for the app's launch intent and starts it; FLAG_ACTIVITY_NEW_TASK is
 * needed because a receiver's context is not an activity. If the app has no launcher activity, the
 * click does nothing.
 */
package com.torvotia.general.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A click on a push notification opens the app at its launch activity.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
