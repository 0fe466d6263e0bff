/*
 * Calls the game makes to AdSDK from the engine thread, and checks what each call leaves behind.
 * These are the review flow, the deep link, the offline dialog, and saving and sharing an image.
 * Script answers to the game are caught by swapping System.out for a stream that keeps only lines
 * beginning with window["UMNativeSdk"] and queues them for the test to poll. Every test starts a
 * fresh game activity through startGame, runs the call through onEngineThread, and then idles the
 * main looper so posted UI work runs before anything is checked. The once-per-process guards in
 * Utils and ActivityLifecycleTracker are reset before each test so that Utils.init does its full
 * start again.
 */
package com.torvotia.general.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.ShareUtils;
import com.torvotia.general.utils.Utils;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The game's review, deep link, network and image calls on AdSDK, made from the engine thread. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {

    /**
     * Kept so restoreOut can put the real stream back; without that, later tests would print into
     * the filter.
     */
    private final PrintStream originalOut = System.out;
    /**
     * A blocking queue, because script lines can be printed from another thread and the tests wait
     * for them with poll and a timeout.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private ActivityController<AppActivity> game;

    @Before
    public void captureScriptLines() throws Exception {
        // Each test is a new process: the once-per-process start guards begin unset.
        ((AtomicBoolean) field(Utils.class, "init")).set(false);
        ((AtomicBoolean) field(ActivityLifecycleTracker.class, "tracking")).set(false);
        // The stream is set before Utils.init, so script lines printed during the start are
        // filtered too. Only println(String) is overridden: print, printf and other println
        // overloads write into the unread byte buffer and are lost.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true) {
            @Override
            public void println(String line) {
                if (line.startsWith("window[\"UMNativeSdk\"]")) {
                    lines.add(line);
                }
            }
        });
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreOut() {
        // game is still null if startGame threw before setup finished.
        if (game != null) {
            // The activity is driven through pause, stop and destroy, so it does not outlive its
            // test.
            game.pause().stop().destroy();
        }
        System.setOut(originalOut);
    }

    private void startGame(Intent intent) {
        // setup runs create, start, resume and the first layout; the idle afterwards runs whatever
        // the start posted.
        game = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle();
    }

    @Test
    public void reviewFlowAnswersSuccessWithThePlayStore() throws Exception {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // The package needs only its name to be installed, so the review flow finds a Play Store
        // on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        startGame(null);

        onEngineThread(() -> {
            AdSDK.showGooglePlayAssess();
            return null;
        });
        idle();
        // The review flow is expected to start PlayCoreDialogWrapperActivity. Creating that
        // activity from the same intent lets the flow finish and report its result.
        Intent wrapper = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), wrapper.getComponent().getClassName());
        Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, wrapper).create();
        idle();

        // poll waits up to 5 s and returns null if no line came, so a missing answer fails the
        // check instead of hanging the test.
        assertEquals("window[\"UMNativeSdk\"].AfterGooglePlayAssess(\"success\");", lines.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void reviewAnswersFailWithoutThePlayStore() throws Exception {
        startGame(null);

        onEngineThread(() -> {
            AdSDK.showGooglePlayAssess();
            return null;
        });
        idle();

        assertEquals("window[\"UMNativeSdk\"].AfterGooglePlayAssess(\"fail\");", lines.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void deepLinkComesFromTheGameActivityIntent() throws Exception {
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open?level=12")));

        // The expected value is the intent's data URI exactly as passed, query included.
        assertEquals("mygame://open?level=12", onEngineThread(AdSDK::GetOpenAppointLevel));
    }

    @Test
    public void offlineDialogShowsWithNoNetwork() throws Exception {
        startGame(null);
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both the mobile and the wifi entries set to null, the device reports no active
        // network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        // With the argument true, the test expects false back and a dialog posted to the main
        // thread, which the idle then lets show.
        assertFalse(onEngineThread(() -> AdSDK.GetConnectNet(true)));
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Network exception, please recheck the network\uff01",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void base64ImageStringIsSavedToTheGalleryAndShared() throws Exception {
        startGame(null);
        // The sides are 8 and 6, two different sizes, so a swapped width and height would fail the
        // later checks.
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect here.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The gallery's first new row.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

        onEngineThread(() -> {
            // Base64.DEFAULT wraps its output with line breaks, so saveBitmap has to decode
            // wrapped input.
            AdSDK.saveBitmap(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
            return null;
        });
        idle();

        // The bytes written to the gallery stream are decoded, to prove a complete image of the
        // same size was saved.
        Bitmap stored = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(8, stored.getWidth());
        assertEquals(6, stored.getHeight());
        assertEquals("Save success!", ShadowToast.getTextOfLatestToast());

        onEngineThread(() -> {
            AdSDK.shareBitmap(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), "Look at my score");
            return null;
        });
        idle();
        // Sharing starts a chooser that wraps an ACTION_SEND intent; the image travels as a
        // content URI in EXTRA_STREAM.
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void jpegBytesTurnedToAStringAreSavedAndTheGalleryFileClosed() throws Exception {
        startGame(null);
        // This input goes through ShareUtils' own byte and string conversions instead of Base64,
        // and saveBitmap is expected to accept it as well.
        byte[] jpeg = ShareUtils.bitmapToByte(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        AtomicBoolean closed = new AtomicBoolean();
        // close only records that it was called, so the written bytes stay readable afterwards.
        // The flag proves saveBitmap closes the gallery stream.
        ByteArrayOutputStream saved = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

        onEngineThread(() -> {
            AdSDK.saveBitmap(ShareUtils.byteToString(jpeg));
            return null;
        });
        idle();

        assertEquals(8, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getWidth());
        assertTrue(closed.get());
    }

    @Test
    public void shareStartsNoChooserWhenTheGalleryRefusesTheImage() throws Exception {
        startGame(null);
        // The supplier throws when the stream for the first new gallery row is opened, which is
        // how the refused write is modelled.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), () -> {
                    throw new SecurityException("Permission Denial: writing to the gallery");
                });
        String image = ShareUtils.byteToString(ShareUtils.bitmapToByte(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));

        onEngineThread(() -> {
            AdSDK.shareBitmap(image, "Look at my score");
            return null;
        });
        idle();

        // A null result means no activity was started, so a failed save leaves no share chooser
        // behind.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    /** Runs a call as the game makes it, on the engine thread, and returns its answer. */
    private <T> T onEngineThread(Callable<T> call) throws Exception {
        // A FutureTask carries the call's value, or its exception, back to the test thread.
        FutureTask<T> task = new FutureTask<>(call);
        game.get().runOnGLThread(task);
        // The 5 s timeout fails the test if the engine thread never runs the task.
        return task.get(5, TimeUnit.SECONDS);
    }

    private static void idle() {
        // idleFor moves the paused main looper's clock forward 1 s and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Object field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // get(null) works only for static fields; both guards read in captureScriptLines are
        // static.
        return field.get(null);
    }
}
