/*
 * Runs the native ad through a started game. The first closed interstitial opens
 * NativeSplashActivity with a TemplateView, the app icon and name, and a back button that appears
 * after the "backToGame" delay. ShowNative("home") then shows a template in the game window and
 * reports its revenue to Adjust. The test then checks that the used ad is not refilled by a stale
 * timer, that the ad shows again after the activity is re-created, and that a later load fills
 * once a never-filling id is replaced.
 */
package com.torvotia.general.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.R;
import com.torvotia.general.ui.NativeSplashActivity;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.SPUtils;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Test
    public void closedInterstitialShowsTheBackToGameScreenThenShowNativeShowsTheTemplatePaysAdjustAndLoadsAgainRightly() {
        BaseConfig.INTERSTITIAL_PLACEMENT_ID = "interstitial-unit";
        BaseConfig.NATIVE_PLACEMENT_ID = "native-unit";
        ActivityController<AppActivity> game = GameStart.start();
        assertTrue(AdSDK.isNativeReady());
        // With a delay of 3, the back button is still GONE at 2 s and VISIBLE at 4 s.
        Config.getInstance().getAdConfig("backToGame").setDelay(3);

        AdSDK.ShowInterstitial("normal");
        GameStart.idle(1);
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(NativeSplashActivity.class.getName(), started.getComponent().getClassName());

        // The game is paused before the screen is built, as happens when one activity starts
        // another.
        game.pause();
        ActivityController<NativeSplashActivity> screen = Robolectric.buildActivity(NativeSplashActivity.class, started).setup();
        assertNotNull(GameStart.find(screen.get().findViewById(R.id.fl_ad_container), TemplateView.class));
        assertNotNull(((ImageView) screen.get().findViewById(R.id.icon)).getDrawable());
        assertEquals("torvotia general", ((TextView) screen.get().findViewById(R.id.app_name)).getText().toString());
        View back = screen.get().findViewById(R.id.back);
        GameStart.idle(2);
        assertEquals(View.GONE, back.getVisibility());
        GameStart.idle(2);
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        assertTrue(screen.get().isFinishing());
        // The screen pauses, the game resumes, and only then is the screen stopped and destroyed,
        // which is the order Android uses when it returns to the previous activity.
        screen.pause();
        game.resume();
        screen.stop().destroy();
        GameStart.idle(1);
        assertTrue(AdSDK.isNativeReady());

        // Clearing the list means index 0 is the revenue from this show.
        Adjust.trackedAdRevenues.clear();
        AdSDK.ShowNative("home");
        GameStart.idle(1);
        TemplateView template = GameStart.find(game.get().getWindow().getDecorView(), TemplateView.class);
        assertTrue(template.isShown());
        assertFalse(AdSDK.isNativeReady());
        assertEquals("admob_sdk", Adjust.trackedAdRevenues.get(0).source);

        // The timer of the load that filled this ad loads nothing once the ad is shown.
        GameStart.idle(5);
        assertFalse(AdSDK.isNativeReady());

        // After the game activity is re-created, the ad shows in the new window.
        game.recreate();
        GameStart.idle(1);
        AdSDK.ShowNative("home");
        GameStart.idle(1);
        assertTrue(GameStart.find(game.get().getWindow().getDecorView(), TemplateView.class).isShown());

        // A round of loads that never fill, then a later load retries and fills once the unit does.
        SPUtils.put("NATIVE_PLACEMENT_ID", " ");
        AdSDK.ShowNative("home");
        // 31 seconds lets the whole round of failed loads run out before the next show starts
        // another load.
        GameStart.idle(31);
        AdSDK.ShowNative("home");
        GameStart.idle(1);
        SPUtils.put("NATIVE_PLACEMENT_ID", "native-unit");
        GameStart.idle(5);
        assertTrue(AdSDK.isNativeReady());
    }
}
