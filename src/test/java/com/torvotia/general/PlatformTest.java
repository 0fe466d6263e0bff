/*
 * Checks that Platform.callback turns each call into a script line for the game and prints it on
 * the engine's GL thread. Before each test, stdout is swapped for a stream that records every
 * println(String) line together with the name of the thread that printed it, and then the game
 * activity is created. After each test, the original stream is put back.
 */
package com.torvotia.general;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private final PrintStream originalOut = System.out;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final List<String> threads = new ArrayList<>();

    @Before
    public void captureScriptLines() {
        // The buffer is never read; only the queue and the thread list keep what was printed.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true) {
            @Override
            public void println(String line) {
                threads.add(Thread.currentThread().getName());
                lines.add(line);
            }
        });
        Robolectric.buildActivity(AppActivity.class).create();
    }

    @After
    public void restoreOut() {
        System.setOut(originalOut);
    }

    @Test
    public void callbacksReachTheScriptOnTheEngineThread() throws Exception {
        Platform platform = new Platform();
        platform.callback("AfterPlayVideo", "success");
        platform.callback("AfterPay", "fail", "o1");

        // poll waits up to 5 s for each line because the print happens later on another thread; a
        // missing line gives null and fails the assert.
        assertEquals("window[\"UMNativeSdk\"].AfterPlayVideo(\"success\");", lines.poll(5, TimeUnit.SECONDS));
        assertEquals("window[\"UMNativeSdk\"].AfterPay(\"fail\",\"o1\" );", lines.poll(5, TimeUnit.SECONDS));
        assertEquals("GLThread", threads.get(0));
        assertEquals("GLThread", threads.get(1));
    }
}
