/*
 * Runs as a single Robolectric test that works as a command-line driver. run wraps stdout to count
 * printed lines, points both base URLs at a local BackendServer, starts the providers and the game
 * activity, then sends each call from the calls property through invoke on the GL thread. After
 * every call, settle waits for activity to stop and printServer prints the requests that arrived,
 * with describe shortening event batches. split, parse and fit form a small parser for call text:
 * split cuts on separators outside quotes, parse turns each argument into a String, Boolean, Long
 * or Double, and fit matches those against AdSDK's public static overloads.
 */
package com.torvotia.general;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import backend.BackendServer;

import com.torvotia.general.provider.CommonProvider;
import com.torvotia.general.track.UserFilteringSDK;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: does the game's part under Robolectric. It starts the backend stand-in, the
 * application from the manifest and the game's activity, then makes the game's calls on
 * com.torvotia.general.ad.AdSDK read from -Dcalls on the engine's GL thread, printing each call,
 * its return value, each script line the game receives and what the server received.
 *
 *   mvn -q test -Dtest=GameHost -Dcalls='ShowVideo("lvl1"); GetOnlineValue("time_out")' [-Dlink=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /**
     * Count of lines printed through println(String). settle adds it to the server's request count
     * to tell whether anything is still happening.
     */
    private static final AtomicInteger printed = new AtomicInteger();

    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        // Only println(String) is counted; the other print methods pass through uncounted.
        // Autoflush keeps the output in step with the SDK's own writes.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                printed.incrementAndGet();
                super.println(line);
            }
        });
        BackendServer server = new BackendServer();
        // Set before any provider or activity starts, so requests made during startup reach the
        // local server.
        Constants.baseUrl = server.url();
        UserFilteringSDK.baseUrl = server.url();

        // Starts the androidx startup initializers and the app's common provider under their
        // authorities before the activity exists.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.torvotia.general.androidx-startup");
        Robolectric.setupContentProvider(CommonProvider.class, "com.torvotia.general.commonprovider");

        // Readable placement ids replace the configured ones before the game starts.
        BaseConfig.SPLASH_PLACEMENT_ID = "splash_unit";
        BaseConfig.BANNER_PLACEMENT_ID = "banner_unit";
        BaseConfig.NATIVE_PLACEMENT_ID = "native_unit";
        BaseConfig.INTERSTITIAL_PLACEMENT_ID = "interstitial_unit";
        BaseConfig.NATIVE_FEED_ID = "feed_unit";
        BaseConfig.REWARD_VIDEO_PLACEMENT_ID = "video_unit";

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // With -Dlink the activity is launched by a VIEW intent carrying that URI, as a deep link
        // would be; otherwise it gets a plain MAIN intent.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // setup() runs create, start, post-create, resume and visible, so the game is in the
        // foreground before the first call.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // Returns once 1.5 s pass with nothing new printed or received, or after 10 s at most.
        settle(server, 1500, 10000);

        // seen is the number of requests already printed; each printServer call returns the new
        // total.
        int seen = printServer(server, 0);
        // Calls are split on ';' outside quotes, so a string argument may contain a semicolon. An
        // empty property gives one blank entry, which is skipped.
        for (String call : split(System.getProperty("calls", ""), ';')) {
            if (call.isBlank()) {
                continue;
            }
            System.out.println("> " + call.trim());
            // As the engine's Java bridge does: on the GL thread, while the main looper runs.
            FutureTask<Object> task = new FutureTask<>(() -> invoke(call.trim()));
            game.runOnGLThread(task);
            // Idling the main looper while waiting lets any work the call posts to the main thread
            // run; without it, such a call could stall.
            while (!task.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Object result;
            try {
                result = task.get();
            } catch (ExecutionException e) {
                // Rethrows what invoke threw, so an InvocationTargetException or the
                // unmatched-call IllegalArgumentException fails the run directly. A cause that is
                // not an Exception stays wrapped.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
            // Void methods come back as null from Method.invoke, so only real return values are
            // printed.
            if (result != null) {
                System.out.println("< " + result);
            }
            settle(server, 1500, 10000);
            seen = printServer(server, seen);
        }
        // Long enough for the analytics timer (15 s) to send what is queued.
        settle(server, 16000, 30000);
        // Prints the requests sent after the last call, including the analytics batch.
        printServer(server, seen);
        System.setOut(out);
    }

    /**
     * Runs the main looper and lets the SDK's threads work until nothing new has happened for
     * quietMillis, at most maxMillis (real time; the main looper's clock runs twice as fast).
     */
    private static void settle(BackendServer server, long quietMillis, long maxMillis) throws InterruptedException {
        // start bounds the whole wait, and lastChange restarts the quiet period.
        long start = System.currentTimeMillis();
        long lastChange = start;
        // Lines printed plus requests received; any change in this sum counts as activity.
        int seen = printed.get() + server.received().size();
        // Example: with quietMillis 1500 and maxMillis 10000, a request arriving 1 s in moves
        // lastChange, so the loop ends near 2.5 s unless more keeps arriving, and never later than
        // 10 s.
        while (System.currentTimeMillis() - lastChange < quietMillis && System.currentTimeMillis() - start < maxMillis) {
            // Each pass moves the looper clock 100 ms but sleeps only 50 ms of real time, which is
            // why looper time runs twice as fast. The sleep gives the SDK's background threads
            // real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            if (seen != printed.get() + server.received().size()) {
                seen = printed.get() + server.received().size();
                lastChange = System.currentTimeMillis();
            }
        }
    }

    /**
     * Prints the requests from index seen onward and returns the list size, which is the next
     * call's start index; passing 0 prints all of them.
     */
    private static int printServer(BackendServer server, int seen) throws Exception {
        List<BackendServer.Received> all = server.received();
        for (int i = seen; i < all.size(); i++) {
            System.out.println("server received: " + describe(all.get(i)));
        }
        return all.size();
    }

    /** One line: the request, with an events batch shown as its event names. */
    private static String describe(BackendServer.Received request) throws Exception {
        // The body is URL-decoded as UTF-8 form text. A body without "events[" is printed through
        // the request's own toString.
        String body = URLDecoder.decode(request.body, "UTF-8");
        int events = body.indexOf("events[");
        if (events < 0) {
            return request.toString();
        }
        // events + 6 is the index of the '[' inside "events[", so the tokener reads the JSON array
        // that starts there and ignores what follows. Every element needs an "event" string, or
        // getString throws.
        JSONArray batch = (JSONArray) new JSONTokener(body.substring(events + 6)).nextValue();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
            names.add(batch.getJSONObject(i).getString("event"));
        }
        return request.method + " " + request.path + " events " + names;
    }

    /** Calls the static method of ad.AdSDK named in the call, as the engine's Java bridge does. */
    private static Object invoke(String call) throws Exception {
        // The name is the text before the first '(' and the arguments are the text up to the last
        // ')'. For ShowInterstitial("normal", "level_3") that gives ShowInterstitial and two
        // quoted strings. Text without '(' makes indexOf return -1, so substring throws.
        String name = call.substring(0, call.indexOf('(')).trim();
        List<Object> args = new ArrayList<>();
        for (String arg : split(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')), ',')) {
            // Blank pieces are skipped, so "f()" passes no arguments at all.
            if (!arg.isBlank()) {
                args.add(parse(arg.trim()));
            }
        }
        // getMethods lists public methods only, in an unspecified order, and the first one that
        // fit accepts is invoked.
        for (Method method : com.torvotia.general.ad.AdSDK.class.getMethods()) {
            Object[] values = fit(method, name, args);
            if (values != null) {
                // The receiver is null because fit admits only static methods.
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("no AdSDK." + name + " for " + args);
    }

    /**
     * Returns the converted arguments, or null when the name, static modifier, count or any
     * argument type fails to match. Strings and booleans pass as they are, a Long goes to int or
     * long, and any number goes to float or double, so 3 given for a double parameter becomes 3.0.
     * Every other parameter type rejects the method.
     */
    private static Object[] fit(Method method, String name, List<Object> args) {
        Class<?>[] types = method.getParameterTypes();
        if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()) || types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            if (types[i] == String.class && arg instanceof String || types[i] == boolean.class && arg instanceof Boolean) {
                values[i] = arg;
            } else if (arg instanceof Long && (types[i] == int.class || types[i] == long.class)) {
                // intValue wraps a Long outside int range; for example, 4294967297 becomes 1.
                values[i] = types[i] == int.class ? (Object) ((Long) arg).intValue() : arg;
            } else if (arg instanceof Number && (types[i] == float.class || types[i] == double.class)) {
                values[i] = types[i] == float.class ? (Object) ((Number) arg).floatValue() : ((Number) arg).doubleValue();
            } else {
                return null;
            }
        }
        return values;
    }

    /**
     * A leading quote makes a string from the characters between the first and last ones, so the
     * closing quote is dropped. Otherwise true and false become Boolean, text containing '.'
     * becomes a Double, and anything else goes to Long.valueOf, which throws NumberFormatException
     * on non-numeric text such as 1e3.
     */
    private static Object parse(String arg) {
        if (arg.startsWith("\"")) {
            StringBuilder value = new StringBuilder();
            for (int i = 1; i < arg.length() - 1; i++) {
                char c = arg.charAt(i);
                // A backslash keeps the next character literally, so "a\"b" becomes a"b.
                value.append(c == '\\' ? arg.charAt(++i) : c);
            }
            return value.toString();
        }
        if (arg.equals("true") || arg.equals("false")) {
            return Boolean.valueOf(arg);
        }
        return arg.contains(".") ? (Object) Double.valueOf(arg) : (Object) Long.valueOf(arg);
    }

    /** Splits on the separator outside double quotes. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // An escaped character inside quotes is copied with its backslash and skips the quote
            // toggle, so \" does not end the quoted part.
            if (c == '\\' && quoted) {
                part.append(c).append(text.charAt(++i));
                continue;
            }
            // The quote itself is still appended below, because only the separator is left out of
            // a piece.
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last piece is added after the loop, so empty text gives a single empty piece.
        parts.add(part.toString());
        return parts;
    }
}
