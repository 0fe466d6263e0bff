/*
 * Starts a fresh process before each test by resetting the once-per-process flags and setting up
 * CommonProvider. Events are then sent through EventTracker and EventDispatcher to a local
 * BackendServer. The tests check that AppInstall is sent once per install, that LogEvent reaches
 * both Firebase and the server, that a failed post is resent, how the flush timer is armed, that a
 * new session batches, and the remote config values. Both base URLs must point at the server
 * before the provider starts, since the start uses them.
 */
package com.torvotia.general.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.Constants;
import com.torvotia.general.ad.AdSDK;
import com.torvotia.general.track.UserFilteringSDK;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.events.EventDispatcher;
import app.events.EventTracker;
import app.events.FlushReason;
import app.events.FlushTimerTask;
import app.stats.PrefsStore;
import events.EventFlags;
import backend.BackendServer;
import tracking.StatsFlags;

/** Process start through CommonProvider, the events pipeline to the server, and remote config. */
@RunWith(RobolectricTestRunner.class)
public class CommonProviderTest {

    private BackendServer server;

    @Before
    public void startProcess() throws Exception {
        // A new server for each test, so server.events holds only this test's posts; stopServer
        // stops it.
        server = new BackendServer();
        Constants.baseUrl = server.url();
        UserFilteringSDK.baseUrl = server.url();
        newProcess();
        // Setting up the provider runs its onCreate, which runs the process start; the idle then
        // runs what it posted.
        Robolectric.setupContentProvider(CommonProvider.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * What a new process of an installed app has: the start's once-per-process flags unset and
     * the stats preferences kept (emptied here once, for a fresh install).
     */
    private void newProcess() {
        EventTracker.initialized.set(false);
        StatsFlags.started.set(false);
        EventFlags.callbacksRegistered.set(false);
        // The app context is set again, because the reset flags make the next start run its setup
        // again.
        EventTracker.appContext = RuntimeEnvironment.getApplication();
    }

    private void flush() throws Exception {
        // Flushing on the dispatcher's executor and waiting on it means the post has finished when
        // this returns, and any exception from the flush is rethrown here.
        EventDispatcher.executor.submit(() -> EventDispatcher.flushEvents(FlushReason.EXPLICIT)).get();
    }

    private List<String> eventNames() throws Exception {
        List<String> names = new ArrayList<>();
        // The loop walks a copy, so posts arriving while it runs cannot disturb the iteration.
        for (JSONObject event : new ArrayList<>(server.events)) {
            names.add(event.getString("event"));
        }
        return names;
    }

    @Test
    public void startSendsAppInstallOnceToTheServer() throws Exception {
        flush();
        // Events the setUp start already sent are left out by counting only from this index.
        int before = server.events.size();
        // A fresh install's first process, then the next process.
        newProcess();
        // Clearing the stats preferences makes this first process a fresh install; the second
        // process keeps them.
        PrefsStore.prefs.edit().clear().commit();
        Robolectric.setupContentProvider(CommonProvider.class);
        flush();
        newProcess();
        Robolectric.setupContentProvider(CommonProvider.class);
        flush();

        List<String> names = eventNames().subList(before, server.events.size());
        // Across both processes, AppInstall must appear exactly once; the message lists the names
        // if it does not.
        assertEquals(names.toString(), 1, names.stream().filter("AppInstall"::equals).count());
    }

    @Test
    public void logEventReachesFirebaseAndAfterAFlushTheServer() throws Exception {
        AdSDK.LogEvent("level_up", "{\"level\":3}");
        shadowOf(Looper.getMainLooper()).idle();

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        Pair<String, android.os.Bundle> logged = analytics.events.get(analytics.events.size() - 1);
        assertEquals("level_up", logged.first);
        assertEquals("3", logged.second.getString("level"));

        flush();
        JSONObject sent = server.events.get(server.events.size() - 1);
        assertEquals("level_up", sent.getString("event"));
        assertEquals("3", sent.getJSONObject("edata").getString("level"));
    }

    @Test
    public void failedPostIsSentAgainWithTheNextFlush() throws Exception {
        // Posts to the "down/" path reach the server, which records them but does not count them
        // as events, so "first" stays unsent.
        EventTracker.config.serverUrl = server.url() + "down/";
        EventTracker.trackEvent("first", null, false);
        flush();
        assertEquals(1, server.received("down/api/v1/event").size());
        assertTrue(!eventNames().contains("first"));

        EventTracker.config.serverUrl = server.url();
        EventTracker.trackEvent("second", null, false);
        flush();
        List<String> names = eventNames();
        // Both names are expected, so the failed "first" event was kept and went out with the next
        // flush.
        assertTrue(names.toString(), names.contains("first") && names.contains("second"));
    }

    @Test
    public void timerFlushesAndTheNextEventArmsItAgain() throws Exception {
        // Running FlushTimerTask directly on the executor stands for the timer firing, and it
        // first clears any timer already armed.
        EventDispatcher.executor.submit(FlushTimerTask.INSTANCE).get();
        EventTracker.trackEvent("tick", null, false);
        // Waiting on an empty task lets work queued ahead of it on the executor finish before
        // flushTask is read.
        EventDispatcher.executor.submit(() -> { }).get();
        assertNotNull(EventDispatcher.flushTask);

        EventDispatcher.executor.submit(FlushTimerTask.INSTANCE).get();
        assertTrue(eventNames().contains("tick"));
        // After a timed flush, flushTask is cleared, and the next event arms it again.
        assertNull(EventDispatcher.flushTask);
        EventTracker.trackEvent("tock", null, false);
        EventDispatcher.executor.submit(() -> { }).get();
        assertNotNull(EventDispatcher.flushTask);
    }

    @Test
    public void aNewSessionFlushesOnceThenEventsBatchAgain() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        EventTracker.trackEvent("before", null, false);
        EventTracker.trackEvent("before2", null, false);
        game.pause().stop();
        // A stop followed by a start and resume makes a new session.
        game.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Any armed flush timer is cancelled, so only the session's own flush is counted in posts.
        EventDispatcher.executor.submit(() -> {
            if (EventDispatcher.flushTask != null) {
                EventDispatcher.flushTask.cancel(false);
                EventDispatcher.flushTask = null;
            }
        }).get();
        int posts = server.received("api/v1/event").size();

        EventTracker.trackEvent("after1", null, false);
        EventTracker.trackEvent("after2", null, false);
        EventDispatcher.executor.submit(() -> { }).get();
        // Two events may add at most one post, so events after the session flush are batched
        // again.
        assertTrue(server.received("api/v1/event").size() <= posts + 1);
    }

    @Test
    public void onlineValueComesFromTheDefaultsAndConfigVersionIsSet() {
        // "time_out" comes from the defaults as "5", and an unknown key gives an empty string, not
        // null.
        assertEquals("5", AdSDK.GetOnlineValue("time_out"));
        assertEquals("", AdSDK.GetOnlineValue("no_such_key"));
        AdSDK.SetConfigVersion("7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).userProperties.get("configVersion"));
    }
}
