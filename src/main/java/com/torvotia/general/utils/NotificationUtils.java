/*
 * The channel id is the package name and the context comes from Utils, so every notification lands
 * on one channel shown as "Notification". notify creates the channel on each call; Android keeps
 * an existing channel and only updates its name. The consumer then fills the builder, and the
 * result is posted under the given id.
 */
package com.torvotia.general.utils;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Consumer;

/**
 * Posts the app's notifications on one default channel.
 */
public class NotificationUtils {

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(Utils.getContext()).areNotificationsEnabled();
    }

    /**
     * Creates the default channel on Android O and later, lets the consumer fill the builder and posts the result.
     */
    public static void notify(int id, Consumer<NotificationCompat.Builder> consumer) {
        Context context = Utils.getContext();
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannelCompat.Builder(channelId,
                    NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Notification").build());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        consumer.accept(builder);
        // Posting again with the same id replaces the notification already shown under it.
        manager.notify(id, builder.build());
    }
}
