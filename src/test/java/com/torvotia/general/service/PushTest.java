/*
 * Delivers a push message to MyFirebaseMessagingService as a MESSAGING_EVENT intent and checks the
 * single notification it posts. One test checks that the notification's title and text match the
 * message and that its content intent opens AppActivity. The other checks that a message whose
 * image address refuses connections is still shown, only without the image. Utils.init runs before
 * each test so the service finds the app set up.
 */
package com.torvotia.general.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.torvotia.general.utils.Utils;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/** A push message through the messaging service to a notification, and a click on it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startProcess() {
        Utils.init(app);
    }

    @Test
    public void messageBecomesANotificationWhoseClickOpensTheGame() throws Exception {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Daily reward")
                .putExtra("gcm.n.body", "Your chest is ready");
        // startCommand hands the message intent to the created service, as a delivered push would
        // be.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification is expected, so a message that posted twice would fail here.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Daily reward", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your chest is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The game's launcher activity, as the game's manifest declares it.
        ComponentName game = new ComponentName(app, AppActivity.class);
        // AppActivity is registered with a MAIN and LAUNCHER filter before the click, so the
        // package manager can resolve the game's launcher activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // Sending the content intent is the click; the idle lets the resulting activity start be
        // recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void messageWhoseImageCannotBeFetchedIsShownWithoutIt() throws Exception {
        // No network: nothing answers at the image's address.
        BackendServer server = new BackendServer();
        String image = server.url() + "push/reward.png";
        server.stop();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Daily reward")
                .putExtra("gcm.n.body", "Your chest is ready")
                .putExtra("gcm.n.image", image);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected only after the image fetch fails off the main thread, so
        // this polls up to 100 × 50 ms, about 5 s, idling the main looper each round.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // One notification with the title means the failed image did not stop the message from
        // being shown.
        assertEquals(1, posted.size());
        assertEquals("Daily reward", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
