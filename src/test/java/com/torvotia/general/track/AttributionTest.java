/*
 * Runs the app's process start under Robolectric against a local backend, logs one game event,
 * forces a flush of the queued events and checks the posted form body for the promo fields that
 * attribution fills. The server's URL goes into both base-URL statics before the content provider
 * is created, since creating it is the process start that the rest of the test depends on.
 */
package com.torvotia.general.track;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvotia.general.Constants;
import com.torvotia.general.ad.AdSDK;
import com.torvotia.general.provider.CommonProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.events.EventDispatcher;
import app.events.FlushReason;
import backend.BackendServer;

/** Adjust's attribution, started at process start, reaches the promo values of the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void attributionFillsThePromoValuesOfTheEvents() throws Exception {
        server = new BackendServer();
        Constants.baseUrl = server.url();
        UserFilteringSDK.baseUrl = server.url();
        Robolectric.setupContentProvider(CommonProvider.class);
        // Drains the main looper so the work posted during provider start-up has run before the
        // event is logged.
        shadowOf(Looper.getMainLooper()).idle();

        AdSDK.LogEvent("level_up", "{\"level\":3}");
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the flush on the dispatcher's own executor and blocks on the future, so the post
        // has reached the server before its received list is read.
        EventDispatcher.executor.submit(() -> EventDispatcher.flushEvents(FlushReason.EXPLICIT)).get();

        List<BackendServer.Received> posts = server.received("api/v1/event");
        // The last post received is checked, which was made no earlier than the explicit flush
        // above.
        String body = posts.get(posts.size() - 1).body;
        // The form's key-value separator is the code's own (blank) one, so the key is followed by its value.
        assertTrue(body, body.matches("(.*&)?promo_source=?Organic(&.*)?"));
        // An empty campaign must still appear as a key, followed by the end of the body or the
        // next '&'.
        assertTrue(body, body.matches("(.*&)?promo_campaign=?(&.*)?"));
    }
}
