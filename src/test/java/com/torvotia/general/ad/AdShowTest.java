/*
 * Each test starts a fresh game against a new BackendServer. startGame resets the once-per-process
 * guards and the androidx startup singleton by reflection, keeps only the script lines that start
 * with window["UMNativeSdk"], starts the providers and the activity, and idles three seconds so
 * the preloads fill. Tests make AdSDK calls through answer, which drops stale lines, waits past
 * the call throttle, runs the call, idles the main looper and returns the first argument of the
 * matching script line. Unit ids set through SPUtils and configs added by withConfig are restored
 * in finally blocks, so a failed assert still restores them. stopGame tears the game down and
 * flushes queued events before the server stops.
 */
package com.torvotia.general.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.provider.CommonProvider;
import com.torvotia.general.track.UserFilteringSDK;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.Utils;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.events.EventDispatcher;
import app.events.EventTracker;
import app.events.FlushTimerTask;
import backend.BackendServer;
import tracking.StatsFlags;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The game's calls on AdSDK for interstitial, rewarded video and splash, read as the script lines
 * they answer with; the game activity's creation initialises AppLovin and preloads the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdShowTest {

    private final PrintStream originalOut = System.out;
    /**
     * Script lines in print order; answer clears it before each call and then polls it.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Reassigned in the wait-dialog test, so stopGame always destroys the current activity.
     */
    private ActivityController<AppActivity> game;
    private BackendServer server;

    @Before
    public void startGame() throws Exception {
        // One server per test, stopped in stopGame, so each test sees only its own requests.
        server = new BackendServer();
        Constants.baseUrl = server.url();
        UserFilteringSDK.baseUrl = server.url();
        // Each test is a new process: the once-per-process start guards begin unset.
        ((AtomicBoolean) field(Utils.class, "init")).set(false);
        ((AtomicBoolean) field(ActivityLifecycleTracker.class, "tracking")).set(false);
        // The public guards are reset directly, while the private ones above need reflection.
        EventTracker.initialized.set(false);
        StatsFlags.started.set(false);
        EventDispatcher.sessionId = null;
        EventTracker.appContext = RuntimeEnvironment.getApplication();
        // Lines without the script prefix are dropped, and nothing written through println(String)
        // reaches the real stdout.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true) {
            @Override
            public void println(String line) {
                if (line.startsWith("window[\"UMNativeSdk\"]")) {
                    lines.add(line);
                }
            }
        });
        // AppInitializer keeps its instance in a static field; clearing it lets the startup
        // provider run its initializers again for this test's application.
        java.lang.reflect.Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        initializer.setAccessible(true);
        initializer.set(null, null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.torvotia.general.androidx-startup");
        Robolectric.setupContentProvider(CommonProvider.class);
        // setup() brings the activity to resumed, which starts the preloads that the idle below
        // lets finish.
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // AppLovin completes its start, then the loads retry a second later and fill.
        idle(3);
    }

    @After
    public void stopGame() throws Exception {
        // The lifecycle ends first and the idle runs the work it posts, while the capture is still
        // in place.
        game.pause().stop().destroy();
        idle(1);
        System.setOut(originalOut);
        // The events timer fires now, so what the game queued goes out before the server stops.
        EventDispatcher.executor.submit(() -> {
            if (EventDispatcher.flushTask != null) {
                EventDispatcher.flushTask.cancel(false);
            }
            // get() blocks until the flush has run, so its requests are sent while the server is
            // still up.
            FlushTimerTask.INSTANCE.run();
        }).get();
        // Stopped last, after the flush.
        server.stop();
    }

    @Test
    public void gameStartPreloadsAndInterstitialShowAnswers() throws Exception {
        // All three preloads from startGame must have filled before any show is made.
        assertTrue(AdSDK.isInterstitialReady());
        assertTrue(AdSDK.getVideoReady());
        assertTrue(SplashAdHelper.isAdLoaded());

        // Both overloads answer through the same AfterPlayInterstitial line.
        assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("normal")));
        assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("normal", "level_3")));
    }

    @Test
    public void rewardedVideoAnswersSuccessAfterItsRewardAndFailWhenTheLoadFails() throws Exception {
        // The next load gets a blank ad unit id, which the network does not fill.
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", " ");
        try {
            // The first show uses the video preloaded at start and succeeds. The reload after it
            // reads the blank id and does not fill, so the second show answers fail.
            assertEquals("success", answer("AfterPlayVideo", () -> AdSDK.ShowVideo("shop")));
            assertEquals("fail", answer("AfterPlayVideo", () -> AdSDK.ShowVideo("shop")));
        } finally {
            // Restores the BaseConfig id even when an assert failed, since later tests read the
            // same store.
            SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", BaseConfig.REWARD_VIDEO_PLACEMENT_ID);
        }
    }

    @Test
    public void showSplashAnswersPaysAdjustAndItsReloadEventCarriesTheUnitItLoads() throws Exception {
        // Cleared so that index 0 below is this show's revenue.
        Adjust.trackedAdRevenues.clear();
        // Only the reload that follows this show reads the new id, which the adLoad check below
        // looks for.
        SPUtils.put("SPLASH_PLACEMENT_ID", "splash-2");
        try {
            // Remote config's defaults switch the splash on.
            assertEquals("success", answer("AfterPlaySplash", AdSDK::showSplash));
        } finally {
            SPUtils.put("SPLASH_PLACEMENT_ID", BaseConfig.SPLASH_PLACEMENT_ID);
        }
        assertEquals("admob_sdk", Adjust.trackedAdRevenues.get(0).source);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        // Takes the most recent adLoad with ad_type 5: reduce((a, b) -> b) keeps the last match,
        // and get() throws if there is none.
        Bundle load = events.stream().filter(e -> e.first.equals("adLoad") && e.second.getInt("ad_type") == 5).reduce((a, b) -> b).get().second;
        assertEquals("splash-2", load.getString("adid"));
    }

    @Test
    public void splashWithNoAdAnswersFailOnceItsRetriesRunOut() throws Exception {
        // A space rather than an empty id, so the load is made and comes back unfilled.
        SPUtils.put("SPLASH_PLACEMENT_ID", " ");
        try {
            // The preloaded ad shows; the reload after it gets a blank unit id, which does not fill.
            assertEquals("success", answer("AfterPlaySplash", AdSDK::showSplash));
            // Remote config's defaults set mode 1: three more tries a second apart, then the answer.
            assertEquals("fail", answer("AfterPlaySplash", () -> {
                // The three seconds idled inside the call cover the three retries a second apart,
                // and answer then idles one more before reading.
                AdSDK.showSplash();
                idle(3);
            }));
        } finally {
            SPUtils.put("SPLASH_PLACEMENT_ID", BaseConfig.SPLASH_PLACEMENT_ID);
        }
    }

    @Test
    public void returningToTheGameShowsTheAppOpenAd() throws Exception {
        // Sends the game to the background; the one-second idle lets the stop's work run before
        // start brings it back.
        game.pause().stop();
        idle(1);

        // start() alone brings the game back, and the app-open ad answers on the splash line.
        assertEquals("success", answer("AfterPlaySplash", () -> game.start()));
        // Completes the return to the foreground so that stopGame's pause follows a resumed
        // activity.
        game.resume();
    }

    @Test
    public void videoUntilTimeoutAnswersFailWithNoPlacementOrNoActivity() throws Exception {
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", "");
        try {
            assertEquals("fail", answer("AfterPlayVideo", AdSDK::ShowVideoUntilTimeout));
        } finally {
            SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", BaseConfig.REWARD_VIDEO_PLACEMENT_ID);
        }
        // The game's activity is gone and no other has come to the front.
        java.lang.reflect.Field current = ActivityLifecycleTracker.class.getDeclaredField("currActivity");
        current.setAccessible(true);
        // The video id is restored by now, so this second fail comes only from the missing current
        // activity.
        current.set(null, null);
        assertEquals("fail", answer("AfterPlayVideo", AdSDK::ShowVideoUntilTimeout));
    }

    @Test
    public void videoWaitDialogShowsOnTheGameActivityOfItsCall() throws Exception {
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", " ");
        try {
            // The preloaded video shows at once; the reload after it does not fill.
            assertEquals("success", answer("AfterPlayVideo", AdSDK::ShowVideoUntilTimeout));
            // The game's activity is created anew, then the game waits for a video again.
            game.pause().stop().destroy();
            // game now refers to the new activity, which both the dialog check and stopGame use.
            game = Robolectric.buildActivity(AppActivity.class).setup();
            assertEquals("fail", answer("AfterPlayVideo", () -> {
                AdSDK.ShowVideoUntilTimeout();
                // Five seconds inside the call let the wait end before answer starts polling.
                idle(5);
            }));
        } finally {
            SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", BaseConfig.REWARD_VIDEO_PLACEMENT_ID);
        }
        // The newest dialog must sit on the recreated activity, not on the destroyed first one.
        assertSame(game.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void aShownVideoLeavesNoLoadTimeoutBehind() throws Exception {
        // A live list, so the clear below affects every later read through events.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        // A video shows; its reload fills at once, well within that load's 5 s timeout.
        assertEquals("success", answer("AfterPlayVideo", () -> AdSDK.ShowVideo("shop")));
        // This two-second idle plus answer's one second puts the next show about 3 s after the
        // first.
        idle(2);
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", " ");
        try {
            // The next one shows 3 s later; its reload gets a blank unit id and does not fill.
            assertEquals("success", answer("AfterPlayVideo", () -> AdSDK.ShowVideo("shop")));
            // From here on, only adLoad events after the second show are counted.
            events.clear();
            idle(2);
            // Two seconds after the clear is about 6 s from the first show. A timeout left from
            // the first reload, due near 5 s, would fall in this window and add an adLoad, so zero
            // proves it was cancelled.
            assertEquals(0, events.stream().filter(e -> e.first.equals("adLoad") && e.second.getInt("ad_type") == 3).count());
            // That reload's own timeout, 5 s after it, tries again.
            idle(3);
            // The second reload began near 3 s, so its own timeout falls near 8 s, inside this
            // three-second idle; exactly one adLoad with ad_type 3 is that retry.
            assertEquals(1, events.stream().filter(e -> e.first.equals("adLoad") && e.second.getInt("ad_type") == 3).count());
        } finally {
            SPUtils.put("REWARD_VIDEO_PLACEMENT_ID", BaseConfig.REWARD_VIDEO_PLACEMENT_ID);
        }
    }

    @Test
    public void backupPlacementsLoadTheirConfiguredUnits() throws Exception {
        SPUtils.put("INTERSTITIAL_PLACEMENT_ID_2", "interstitial-2");
        SPUtils.put("REWARD_VIDEO_PLACEMENT_ID_2", "video-2");
        try {
            // The game's activity is created again, which loads every placement.
            game.recreate();
            // One second lets the recreated activity's loads record their adLoad events.
            idle(1);
        } finally {
            // The ids are restored here; the events checked below were already recorded.
            SPUtils.put("INTERSTITIAL_PLACEMENT_ID_2", BaseConfig.INTERSTITIAL_PLACEMENT_ID_2);
            SPUtils.put("REWARD_VIDEO_PLACEMENT_ID_2", BaseConfig.REWARD_VIDEO_PLACEMENT_ID_2);
        }
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        // Each backup id must appear as the adid of at least one adLoad event.
        assertTrue(events.stream().anyMatch(e -> e.first.equals("adLoad") && "interstitial-2".equals(e.second.getString("adid"))));
        assertTrue(events.stream().anyMatch(e -> e.first.equals("adLoad") && "video-2".equals(e.second.getString("adid"))));
    }

    @Test
    public void interstitialRevenueReachesAdjustAndTheRevenueEvents() throws Exception {
        Adjust.trackedAdRevenues.clear();
        // Both stores are cleared so the first revenue and the event search concern only this
        // show.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear();

        // The answer is not checked; only its revenue side effects are.
        answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("normal"));

        AdjustAdRevenue revenue = Adjust.trackedAdRevenues.get(0);
        assertEquals("applovin_max_sdk", revenue.source);
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", revenue.adRevenueUnit);
        assertEquals(0.002, revenue.revenue, 1e-9);
        assertTrue(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.stream().anyMatch(e -> e.first.equals("Ad_Impression_Revenue")));
    }

    @Test
    public void intervalRuleShowsFromTheStartIntervalOnEveryOtherCall() throws Exception {
        withConfig(new AdConfig("level_end", 1, 2, 1, 0, 0, 0, 0, 0, 0, 0), () -> {
            // Fail, success, fail, success: the first call is held back and every second call
            // after it shows.
            assertEquals("fail", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("level_end")));
            assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("level_end")));
            assertEquals("fail", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("level_end")));
            assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("level_end")));
        });
    }

    @Test
    public void capRuleStopsOnceTheShowsPassTheCap() throws Exception {
        withConfig(new AdConfig("pause", 1, 0, 0, 1, 0, 0, 0, 0, 0, 0), () -> {
            // Two shows go through, and the third, once the count passes the cap, answers fail.
            assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("pause")));
            assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("pause")));
            assertEquals("fail", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("pause")));
        });
    }

    @Test
    public void startTimeRuleWaitsFromTheGameStart() throws Exception {
        withConfig(new AdConfig("level_start", 1, 0, 0, 0, 30, 0, 0, 0, 0, 0), () -> {
            assertEquals("fail", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("level_start")));
            // The game started 31 s ago.
            Config.getInstance().getCurrentAdConfigs().put("launchMillis", System.currentTimeMillis() - 31_000);
            // Moving launchMillis 31 s back puts the game past the start-time wait, so the same
            // call now shows.
            assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("level_start")));
        });
    }

    @Test
    public void cooldownFromTheScriptBlocksOneShowWithinItsSeconds() throws Exception {
        withConfig(new AdConfig("time", 1, 0, 0, 0, 0, 0, 0, 0, 0, 0), () -> {
            // The last interstitial closed 10 s ago.
            InterstitialAd.interCloseTime = (int) (System.currentTimeMillis() / 1000) - 10;
            // "CD:30" asks for a 30 s cooldown, and a close 10 s ago is inside it, so the show is
            // refused.
            assertEquals("fail", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("time", true, "CD:30")));
            // Without the cooldown argument the same placement shows at once, so the block applied
            // only to that one call.
            assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("time")));
            // Now it closed 40 s ago.
            InterstitialAd.interCloseTime = (int) (System.currentTimeMillis() / 1000) - 40;
            // 40 s is past the 30 s cooldown, so this time the call shows.
            assertEquals("success", answer("AfterPlayInterstitial", () -> AdSDK.ShowInterstitial("time", true, "CD:30")));
        });
    }

    @Test
    public void fillEventCountsTheLoadTimeInWholeSecondsUp() {
        // The load began 1500 ms ago, so counting whole seconds up gives 2, where truncating would
        // give 1.
        AdEvent.loadFillEvent("id", "AppLovin", "1Max", 4, "Interstitial", 0, "", 0, System.currentTimeMillis() - 1500, "c");
        // The idle runs pending main-thread work before the events are read.
        idle(1);

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        Bundle fill = events.stream().filter(e -> e.first.equals("adFill")).reduce((a, b) -> b).get().second;
        assertEquals(2, fill.getInt("loadTime"));
    }

    /**
     * A Runnable that may throw, so bodies with asserts and reflection can be passed to
     * withConfig.
     */
    private interface Steps {
        void run() throws Exception;
    }

    private static void withConfig(AdConfig config, Steps steps) throws Exception {
        // Inserted at index 0, ahead of the loaded configs, and removed again in finally so a
        // failing step still leaves the list as it was.
        Config.getInstance().getAdConfigs().add(0, config);
        try {
            steps.run();
        } finally {
            Config.getInstance().getAdConfigs().remove(config);
        }
    }

    /**
     * Makes the game's call (after AdSDK's 100 ms throttle has passed), lets the main thread run a
     * second on, and returns the answer.
     */
    private String answer(String name, Runnable call) throws Exception {
        // Earlier answers still on their way to the script arrive first and are dropped.
        CountDownLatch delivered = new CountDownLatch(1);
        // A no-op queued on the GL thread and awaited shows that everything queued before it has
        // run, including late answers from earlier calls.
        game.get().runOnGLThread(delivered::countDown);
        // The await result is ignored; after 5 s the test goes on regardless.
        delivered.await(5, TimeUnit.SECONDS);
        lines.clear();
        // 110 ms is more than AdSDK's 100 ms throttle, so this call is not dropped for following
        // the last one too closely.
        Thread.sleep(110);
        call.run();
        // Gives the call one second of main-looper time for its main-thread work.
        idle(1);
        String prefix = "window[\"UMNativeSdk\"]." + name + "(\"";
        String line;
        // Lines for other answers are skipped until one with this name arrives; each poll waits 5
        // s, so null means no such line came.
        do {
            line = lines.poll(5, TimeUnit.SECONDS);
        } while (line != null && !line.startsWith(prefix));
        assertTrue(name + " answers", line != null);
        // Returns the text from the opening quote to the next quote, so AfterPlayVideo("success");
        // gives success.
        return line.substring(prefix.length(), line.indexOf('"', prefix.length()));
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs whatever falls due; background threads get no
        // extra real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads a static field by name whether it is private or not; callers cast and reset the
     * returned object.
     */
    private static Object field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
