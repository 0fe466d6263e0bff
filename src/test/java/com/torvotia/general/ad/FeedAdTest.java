/*
 * Runs the feed native ad through a started game. It is shown in the "center" layout, and its
 * close button appears only after the configured delay. It stands in for an interstitial when the
 * interstitial unit never fills. A first show of layout type "1" loads that type and shows it once
 * the unit fills again, and the ad shows in a re-created activity's window. The delay is set
 * through Config after the start, so it applies to the shows that follow. Clicking close is
 * expected to take the MaxNativeAdView out of the window.
 */
package com.torvotia.general.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.R;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.SPUtils;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    @Test
    public void feedShowsWithItsCloseButtonAfterTheDelayStandsInForAnInterstitialAndShowsInTheRightLayoutAndWindow() {
        BaseConfig.NATIVE_FEED_ID = "feed-unit";
        BaseConfig.INTERSTITIAL_PLACEMENT_ID = " "; // a unit that never fills
        ActivityController<AppActivity> game = GameStart.start();
        assertTrue(AdSDK.isFeedNativeReady());
        // A delay of 3 here means the close button stays GONE after 1 s and is VISIBLE after 3 s
        // more.
        Config.getInstance().getAdConfig("native").setDelay(3);

        AdSDK.ShowFeedNative("center", "0", "folder");
        GameStart.idle(1);
        View root = game.get().getWindow().getDecorView();
        MaxNativeAdView feed = GameStart.find(root, MaxNativeAdView.class);
        assertTrue(feed.isShown());
        // Showing uses up the loaded ad, so the feed is no longer ready until a reload.
        assertFalse(AdSDK.isFeedNativeReady());
        View close = feed.findViewById(R.id.icon_image_close);
        assertEquals(View.GONE, close.getVisibility());
        GameStart.idle(3);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertNull(GameStart.find(root, MaxNativeAdView.class));

        // With INTERSTITIAL_PLACEMENT_ID never filling, ShowInterstitial("normal") is expected to
        // show the feed after this wait.
        GameStart.idle(6);
        AdSDK.ShowInterstitial("normal");
        GameStart.idle(1);
        assertTrue(GameStart.find(root, MaxNativeAdView.class).isShown());

        // The first show of another type loads an ad in its layout to show that one: while the
        // unit fills nothing no ad is ready, and the load's retry shows one once the unit fills.
        GameStart.find(root, MaxNativeAdView.class).findViewById(R.id.icon_image_close).performClick();
        GameStart.idle(1);
        // Emptying the id through SPUtils makes the new type's load fill nothing, so it is not
        // ready after 1 s.
        SPUtils.put("NATIVE_FEED_ID", " ");
        AdSDK.ShowFeedNative("bottom", "1", "folder");
        GameStart.idle(1);
        assertFalse(AdSDK.isFeedNativeReady());
        SPUtils.put("NATIVE_FEED_ID", "feed-unit");
        // The 5 s wait gives the load's retry time to run with the filling id and show the type
        // "1" ad.
        GameStart.idle(5);
        MaxNativeAdView typeOne = GameStart.find(root, MaxNativeAdView.class);
        assertTrue(typeOne.isShown());

        // The timers of those loads load nothing once it is shown, so its close button closes it.
        GameStart.idle(10);
        typeOne.findViewById(R.id.icon_image_close).performClick();
        assertNull(GameStart.find(root, MaxNativeAdView.class));

        // After the game activity is re-created, the ad shows in the new window.
        game.recreate();
        GameStart.idle(1);
        AdSDK.ShowFeedNative("center", "0", "folder");
        GameStart.idle(1);
        assertTrue(GameStart.find(game.get().getWindow().getDecorView(), MaxNativeAdView.class).isShown());
    }
}
