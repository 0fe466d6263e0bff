/*
 * Handles Firebase Cloud Messaging traffic. For each incoming message it builds a title and body,
 * downloads the optional image on an IO thread, and then posts a notification with or without a
 * picture. Static helpers post notifications and subscribe to or unsubscribe from topics.
 * onNewToken only logs the token.
 */
package com.torvotia.general.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.os.BuildCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvotia.general.ad.AdLogHelper;
import com.torvotia.general.net.Request;
import com.torvotia.general.net.Response;
import com.torvotia.general.receiver.NotificationClickReceiver;
import com.torvotia.general.receiver.NotificationDeleteReceiver;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.NotificationUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.Random;

import messaging.MessageParser;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService.";

    /**
     * Posts nothing when the user has turned notifications off.
     */
    public static void showNotification(Context context, final String title, final String content, final Bitmap imageBitmap) {
        if (!NotificationUtils.areNotificationsEnabled()) {
            return;
        }
        // A random id in [0, Integer.MAX_VALUE) serves both as the notification id and as the
        // PendingIntent request code. Each notification therefore gets its own click and delete
        // intents, and FLAG_UPDATE_CURRENT does not overwrite another notification's intents.
        final int notificationId = new Random().nextInt(Integer.MAX_VALUE);
        NotificationUtils.notify(notificationId, builder -> {
            int icon = context.getResources().getIdentifier("app_icon", "mipmap", context.getPackageName());
            // getIdentifier returns 0 when a resource is missing, so the code falls back from the
            // app_icon mipmap to ic_launcher.
            if (icon == 0) {
                icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
            }
            builder.setSmallIcon(icon);
            builder.setContentTitle(title);
            builder.setContentText(content);
            if (imageBitmap != null) {
                builder.setLargeIcon(imageBitmap);
                // Clearing the big large icon keeps the image from appearing twice when the
                // notification is expanded.
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap).bigLargeIcon((Bitmap) null));
            }
            builder.setAutoCancel(true);
            // Android 12 and later require an explicit mutability flag on PendingIntents, so
            // FLAG_IMMUTABLE is added only on those versions.
            builder.setContentIntent(PendingIntent.getBroadcast(context, notificationId, new Intent(context, NotificationClickReceiver.class), BuildCompat.isAtLeastS() ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, new Intent(context, NotificationDeleteReceiver.class), BuildCompat.isAtLeastS() ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        });
    }

    public static void subscribeToTopic(String topic) {
        if (topic != null) {
            // A null topic is ignored. Subscribe and unsubscribe differ only in the second
            // TopicContinuation argument.
            FirebaseMessaging.c().j.onSuccessTask(new TopicContinuation(topic, 2));
        }
    }

    public static void unsubscribeFromTopic(String topic) {
        if (topic != null) {
            FirebaseMessaging.c().j.onSuccessTask(new TopicContinuation(topic, 1));
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtils.d(TAG + "onMessageReceived");

        // When d is missing but c passes MessageParser.isParsable, d is rebuilt from c. If d is
        // still null afterwards, no notification is shown.
        if (remoteMessage.d == null && MessageParser.isParsable(remoteMessage.c)) {
            remoteMessage.d = new RemoteMessage.b_2(new MessageParser(remoteMessage.c), null);
        }
        if (remoteMessage.d == null) {
            return;
        }
        String title = remoteMessage.d.a;
        String body = remoteMessage.d.b;
        String imageUrl = null;
        if (remoteMessage.d.c != null) {
            imageUrl = remoteMessage.d.c;
        }
        Uri link;
        if (imageUrl != null) {
            link = Uri.parse(imageUrl);
        } else {
            link = null;
        }

        // The image is fetched off the main thread. A non-200 response or a failed download
        // yields no picture, so the notification is still shown, just without one.
        if (link != null && !link.toString().isEmpty()) {
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Bitmap>() {
                @Override
                public Bitmap doInBackground() throws Throwable {
                    Request request = Request.newInstance();
                    Response response = request.get(link.toString());
                    if (response.getCode() != 200) {
                        return null;
                    }
                    // decodeStream returns null for data it cannot decode, which leads to
                    // onSuccess with null and a notification without an image.
                    return BitmapFactory.decodeStream(response.getData());
                }

                @Override
                public void onSuccess(Bitmap result) {
                    showNotification(MyFirebaseMessagingService.this, title, body, result);
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    // A thrown error in the download still produces the notification, only without
                    // a picture.
                    showNotification(MyFirebaseMessagingService.this, title, body, null);
                }
            });
        } else {
            showNotification(MyFirebaseMessagingService.this, title, body, null);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is only logged here and is not sent anywhere.
        AdLogHelper.log("token: ", token);
    }

}
