/*
 * Drives the banner through a started game: ShowBanner("up") shows a MaxAdView in a slot at the
 * top, and CloseBanner hides it. A show made while SPUtils holds an id that never fills is given
 * 40 seconds to run out its checks, and a later show made after the filling id is back brings a
 * banner up again. BaseConfig.BANNER_PLACEMENT_ID is set before GameStart.start because the start
 * is what loads the banner.
 */
package com.torvotia.general.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.utils.SPUtils;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void bannerShowsAtTheTopAndCloseBannerHidesItAndAShowAfterAFailedRunLoadsAgain() {
        BaseConfig.BANNER_PLACEMENT_ID = "banner-unit";
        AppActivity game = GameStart.start().get();
        assertTrue(AdSDK.isBannerReady());

        AdSDK.ShowBanner("up");
        GameStart.idle(1);
        View banner = GameStart.find(game.getWindow().getDecorView(), MaxAdView.class);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isShown());
        View slot = (View) banner.getParent();
        // The gravity is read from the banner's parent slot, not from the banner, so it must be
        // TOP and CENTER combined on that FrameLayout's params.
        assertEquals(Gravity.TOP | Gravity.CENTER, ((FrameLayout.LayoutParams) slot.getLayoutParams()).gravity);

        AdSDK.CloseBanner();
        GameStart.idle(1);
        assertEquals(View.GONE, banner.getVisibility());

        // The unit fills nothing while a show's checks run out; once it fills, a show loads again.
        SPUtils.put("BANNER_PLACEMENT_ID", " ");
        AdSDK.ShowBanner("up");
        GameStart.idle(40);
        SPUtils.put("BANNER_PLACEMENT_ID", "banner-unit");
        AdSDK.ShowBanner("up");
        GameStart.idle(4);
        // The view is looked up again rather than reusing banner, so the check holds whichever
        // MaxAdView the reload left in the window.
        assertTrue(GameStart.find(game.getWindow().getDecorView(), MaxAdView.class).isShown());
    }
}
