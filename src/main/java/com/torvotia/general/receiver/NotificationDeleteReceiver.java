/*
 * Takes no action on the intent: it writes one debug line through LogUtils.d and returns, ignoring
 * any extras.
 */
package com.torvotia.general.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvotia.general.utils.LogUtils;

/**
 * A dismissed push notification is only logged.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("NotificationDeleteReceiver.onReceive");
    }
}
