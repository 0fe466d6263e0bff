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

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    @Test
    public void feedShowsWithItsCloseButtonAfterTheDelayAndStandsInForAnInterstitialThatCannotShow() {
        BaseConfig.NATIVE_FEED_ID = "feed-unit";
        BaseConfig.INTERSTITIAL_PLACEMENT_ID = " "; // a unit that never fills
        AppActivity game = GameStart.start().get();
        assertTrue(AdSDK.isFeedNativeReady());
        Config.getInstance().getAdConfig("native").setDelay(3);

        AdSDK.ShowFeedNative("center", "0", "folder");
        GameStart.idle(1);
        View root = game.getWindow().getDecorView();
        MaxNativeAdView feed = GameStart.find(root, MaxNativeAdView.class);
        assertTrue(feed.isShown());
        assertFalse(AdSDK.isFeedNativeReady());
        View close = feed.findViewById(R.id.icon_image_close);
        assertEquals(View.GONE, close.getVisibility());
        GameStart.idle(3);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertNull(GameStart.find(root, MaxNativeAdView.class));

        GameStart.idle(6);
        AdSDK.ShowInterstitial("normal");
        GameStart.idle(1);
        assertTrue(GameStart.find(root, MaxNativeAdView.class).isShown());
    }
}
