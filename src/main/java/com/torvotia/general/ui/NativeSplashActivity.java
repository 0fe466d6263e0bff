/*
 * Full-screen activity that shows an already loaded native ad as a splash, with the app icon and
 * app name found by resource name and a back view that appears after a configured delay. When
 * NativeAdHelper has no loaded ad, it reports a "noCache" failure and finishes at once. The back
 * view and the ad's close callback both lead to close(). close() counts the impression and records
 * the time in the shared ad-config map before hiding the ad. The back key and outside touches are
 * ignored.
 */
package com.torvotia.general.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torvotia.general.AdSDK;
import com.torvotia.general.R;
import com.torvotia.general.ad.AdEvent;
import com.torvotia.general.ad.AdLogHelper;
import com.torvotia.general.ad.AdShowListener;
import com.torvotia.general.ad.NativeAdHelper;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ScreenUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.Map;

public class NativeSplashActivity extends Activity {
    private static final String TAG = "NativeSplashActivity";
    private static final int AdType = 6;
    private static final String AdTypeName = "Native_Splash";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_splash);
        setFinishOnTouchOutside(false);
        // With no loaded ad, the failure is reported and the activity finishes before any view is
        // set up.
        if (!NativeAdHelper.isAdLoaded()) {
            AdEvent.showFailEvent(NativeAdHelper.mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "",
                    0, -1, "noCache", "");
            finish();
            return;
        }
        FrameLayout mContainer = (FrameLayout) findViewById(R.id.fl_ad_container);
        View backView = findViewById(R.id.back);
        AdConfig adConfig = Config.getInstance().getAdConfig("backToGame");
        // Stays 0 when there is no "backToGame" config or its delay is 0, so the task for backView
        // is posted with no delay. The delay is in seconds, as every config time is.
        int timeDelay = 0;
        if (adConfig != null && adConfig.getDelay() != 0) {
            timeDelay = adConfig.getDelay();
        }
        // The delay is turned into milliseconds; a delay of 3 seconds posts the task after 3000
        // ms.
        ThreadUtils.runOnUiThreadDelayed(new ShowViewTask(backView), timeDelay * 1000L);
        backView.setOnClickListener(v -> close());
        // getIdentifier returns 0 when no "app_icon" mipmap exists, and the lookup then falls back
        // to "ic_launcher".
        int resId = getResources().getIdentifier("app_icon", "mipmap", getPackageName());
        if (resId==0){
            resId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        }
        ((ImageView)findViewById(R.id.icon)).setImageResource(resId);
        resId = getResources().getIdentifier("app_name", "string", getPackageName());
        ((TextView)findViewById(R.id.app_name)).setText(getString(resId));
        // The ad is drawn into the container using the ad_splash layout; only onClose ends the
        // activity, while onError just logs and reports the failure.
        NativeAdHelper.mAd.showSplashAd(NativeSplashActivity.this, mContainer, R.layout.ad_splash, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                AdEvent.showSuccessEvent(NativeAdHelper.mCodeId, "", AdSDK.getMedSource(), AdType, AdTypeName, 0, "",
                        0, "");
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AdEvent.clickEvent(NativeAdHelper.mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "");
            }

            @Override
            public void onError(String errorMes) {
                AdLogHelper.log(TAG + "show error,e=", errorMes);
                AdEvent.showFailEvent(NativeAdHelper.mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0, "",
                        0, -1, errorMes, "");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "click close");
                close();
            }
        });

    }

    /**
     * Increments the shared counter, treating an absent entry as 0 (absent becomes 1, and 2
     * becomes 3), and stamps the current time. It then finishes the activity and hides the ad.
     */
    private void close() {
        Map<String, Object> currentAdConfigs = Config.getInstance().getCurrentAdConfigs();
        int backToGameImpCapacity=0;
        if (currentAdConfigs.get("backToGameImpCapacity") != null) {
            backToGameImpCapacity = (int)  currentAdConfigs.get("backToGameImpCapacity");
        }
        backToGameImpCapacity += 1;
        currentAdConfigs.put("backToGameImpCapacity" ,backToGameImpCapacity);
        currentAdConfigs.put("backToGameShowMillis",System.currentTimeMillis());
        finish();
        NativeAdHelper.hideAd();
    }

    /**
     * Left empty so the back key does nothing; together with setFinishOnTouchOutside(false), only
     * the back view or the ad's close callback leaves the screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getWindow();
        WindowManager.LayoutParams wlp = win.getAttributes();
        // The window is sized to the app screen size each time the activity starts, and the
        // navigation bar is hidden again.
        wlp.width = ScreenUtils.getAppScreenWidth(this);
        wlp.height = ScreenUtils.getAppScreenHeight(this);
        win.setAttributes(wlp);
        setNavBarVisibility(win,false);
    }

    /**
     * Finds the decor child whose resource entry name is "navigationBarBackground" and shows it or
     * makes it invisible. It then sets or clears the hide-navigation, layout and immersive-sticky
     * flags; with sticky immersive mode, a swipe brings the bar back only for a moment.
     */
    public void setNavBarVisibility(Window win, boolean navBarVisible) {
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            final View child = decorView.getChildAt(i);
            final int id = child.getId();
            if (id != View.NO_ID) {
                String resourceEntryName = getResources().getResourceEntryName(id);
                if ("navigationBarBackground".equals(resourceEntryName)) {
                    child.setVisibility(navBarVisible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        // 显示或隐藏底部导航栏
        if (navBarVisible) {
            int systemUiVisibility = decorView.getSystemUiVisibility();
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(systemUiVisibility);
        } else {
            int systemUiVisibility = decorView.getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    private static void makeVisible(final View v) {
        v.setVisibility(View.VISIBLE);
    }
    /**
     * Public entry point that makes the given view VISIBLE through makeVisible.
     */
    public static void showView(final View view) {
        makeVisible(view);
    }
}
