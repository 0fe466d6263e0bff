/*
 * Runs MRAID commands against a web view placed in a Robolectric activity and checks their
 * effects: open starts a VIEW intent, setOrientationProperties locks an interstitial activity's
 * orientation, and resize moves the ad into a container with a close button. setUp puts a 320 by
 * 50 AdWebView into the activity's root and builds a MraidRenderer whose listener counts opened
 * apps and whose measurement provider collects the views it is given. controller() hands that
 * renderer to each new g_2, so the assertions can observe what the commands did.
 */
package mraid.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pubmatic.sdk.webrendering.mraid.a_2;
import com.pubmatic.sdk.webrendering.mraid.c_2;
import com.pubmatic.sdk.webrendering.mraid.g_2;
import com.torvotia.general.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdk.AdError;
import util.AdViewUtils;
import webview.AdWebView;

@RunWith(RobolectricTestRunner.class)
public class MraidCommandTest {

    private Activity activity;
    private AdWebView webView;
    private MraidRenderer renderer;
    private final List<View> obstructions = new ArrayList<>();
    private int appsOpened;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        webView = new AdWebView(new MutableContextWrapper(activity));
        root.addView(webView, new FrameLayout.LayoutParams(320, 50));
        renderer = new MraidRenderer(activity);
        // Counts each time the renderer reports that an app was opened.
        renderer.rendererListener = () -> appsOpened++;
        // Collects each view handed to the provider; the purpose argument is ignored.
        renderer.measurementProvider = (view, purpose) -> obstructions.add(view);
    }

    private g_2 controller(String placementType) {
        g_2 controller = new g_2(activity, placementType, new c_2(webView));
        controller.e = renderer;
        return controller;
    }

    private static JSONObject command(String json) throws Exception {
        return new JSONObject(json);
    }

    @Test
    public void openRunsAndRefusesACommandWithoutUrl() throws Exception {
        MraidCommandHandler open = new MraidCommandHandler(2);
        assertTrue(open.isUserGestureRequired());

        // A null result means the command ran; a refused command returns an AdError instead.
        assertNull(open.execute(command("{\"params\":{\"url\":\"https://example.com/a\"}}"), controller("inline"), true));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/a", opened.getDataString());
        assertEquals(1, appsOpened);

        // A params object without url and a command without params are both refused, with
        // different messages.
        AdError error = open.execute(command("{\"params\":{}}"), controller("inline"), true);
        assertEquals(1009, error.code);
        assertEquals("Invalid MRAID Url for open() event", error.message);
        assertEquals("Invalid MRAID command for open() event", open.execute(command("{}"), controller("inline"), true).message);
    }

    @Test
    public void setOrientationPropertiesLocksAnInterstitialActivity() throws Exception {
        g_2 controller = controller("interstitial");
        assertNull(new MraidCommandHandler(3).execute(
                command("{\"params\":{\"forceOrientation\":\"landscape\",\"allowOrientationChange\":false}}"), controller, false));
        // The properties are stored as strings, the boolean false included.
        assertEquals("landscape", controller.l.get("forceOrientation"));
        assertEquals("false", controller.l.get("allowOrientationChange"));
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so the landscape lock reached the
        // activity.
        assertEquals(0, activity.getRequestedOrientation());
    }

    @Test
    public void resizeMovesTheAdIntoAContainerWithACloseButton() throws Exception {
        g_2 controller = controller("inline");
        MraidGestureCommandHandler resize = new MraidGestureCommandHandler(2);

        // Offsets 10 and 20 are passed, but only the size is checked below.
        assertNull(resize.execute(command("{\"params\":{\"width\":300,\"height\":100,\"offsetX\":10,\"offsetY\":20}}"), controller, true));

        assertEquals(a_2.RESIZED, controller.a.d);
        // The web view has been moved out of the root into a new parent, the view whose size is
        // checked next.
        assertSame(controller.i.h, webView.getParent());
        ViewGroup.LayoutParams params = controller.i.h.getLayoutParams();
        // Width and height are given in dp and converted to pixels.
        assertEquals(AdViewUtils.dpToPixels(300), params.width);
        assertEquals(AdViewUtils.dpToPixels(100), params.height);
        View close = controller.i.findViewById(R.id.pob_close_btn);
        // The close button is the only view handed to the measurement provider.
        assertEquals(List.of(close), obstructions);
    }

    @Test
    public void resizeRefusesBadSizes() throws Exception {
        g_2 controller = controller("inline");
        MraidGestureCommandHandler resize = new MraidGestureCommandHandler(2);

        // A command without params is refused with an error.
        assertEquals("Invalid MRAID command for resize event", resize.execute(command("{}"), controller, true).message);
        // A size under 50x50 is not returned as an error; it is reported to the page through
        // JavaScript, the state stays DEFAULT and controller.i stays null.
        assertNull(resize.execute(command("{\"params\":{\"width\":30,\"height\":30}}"), controller, true));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("Size must be greater than the 50x50 size."));
        assertEquals(a_2.DEFAULT, controller.a.d);
        assertNull(controller.i);
    }
}
