/*
 * Drives one shared banner through static state. loadAd checks the configured id, returns if a
 * banner is already loaded or a load is in flight, then replaces the BannerAd and reports load,
 * fill or fail events. showAd waits for SDK init; if nothing is loaded it starts a load and
 * re-checks every 3000 ms, otherwise it attaches the shared container to the current activity at
 * the top or bottom and shows the banner. mAdLoading marks a load in flight and isLoaded a load
 * not yet shown; when the SDK hides the banner it is destroyed and the next load starts.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdHelper {
  private static final String TAG = "BannerAdHelper.";
  @SuppressLint("StaticFieldLeak")
  private static BannerAd mAd;
  @SuppressLint("StaticFieldLeak")
  private static final FrameLayout mParent = new FrameLayout(Utils.getContext());
  /**
   * Set by getAndSet at the start of a load and cleared by every load callback, so a loadAd during
   * a load returns at once.
   */
  private static final AtomicBoolean mAdLoading = new AtomicBoolean();
  // 是否已经加载成功
  private static final AtomicBoolean isLoaded = new AtomicBoolean();
  private static boolean isTimeout = false;
  private static int reloadNum = 0;
  /**
   * Counts the 3000 ms re-checks showAd makes while no banner is loaded.
   */
  private static int notLoadedCheckNum=0;

  private static final int AdType = AdEvent.adTypeBanner;
  private static final String AdTypeName = AdEvent.adTypeNameBanner;
  private static String mCodeId;
  private static String mGameSpot="";

  /**
   * 广告是否可以展示
   *
   * @return boolean
   */
  public static boolean getReady() {
    return isLoaded.get();
  }
  /**
   * 隐藏广告
   */
  public static void hideAd() {
    LogUtils.d(TAG + "hide ad");
    if (mAd != null) {
      // BannerAd.destroy also removes its view from the container it was shown in.
      mAd.destroy();
      mAd = null;
    }
    Activity topActivity = ActivityLifecycleTracker.getCurrentActivity();
    if (topActivity == null) {
      return;
    }
    // A fresh load starts after each hide so the next showAd has a banner ready; with no current
    // activity none starts.
    BannerAdHelper.loadAd(topActivity);// 每次隐藏广告都加载
  }
  /**
   * Hides the shown banner and keeps it, so a later showAd() brings it back.
   */
  public static void closeAd() {
    if (mAd != null) {
      mAd.hideAd();
    }
  }
  /**
   * 广告是否已经加载
   *
   * @return boolean
   */
  public static boolean isAdLoaded() {
    // Needs both the helper's flag and BannerAd's own state, so a shown banner or one whose view
    // was destroyed counts as not loaded.
    return mAd != null && mAd.isLoaded() && isLoaded.get();
  }

  /**
   * This and showAdFromDelay both just call showAd; they are reached through the public delayed
   * entry points.
   */
  private static void showAdFromInit(String gravity, String gameSpot){
    showAd(gravity,gameSpot);
  }
  private static void showAdFromDelay(String gravity, String gameSpot){
    showAd(gravity,gameSpot);
  }

  /**
   * 加载广告(只需要加载广告,不用展示)
   *
   * @param activity Activity
   */
  public static void loadAd(Activity activity) {

    if (BaseConfig.idIsNull("BANNER_PLACEMENT_ID")) {
      LogUtils.d(TAG + "load id is null");
      return;
    }

    if (isAdLoaded()) {
      LogUtils.d(TAG + "is ad loaded,return");
      return;
    }

    if (mAdLoading.getAndSet(true)) {
      LogUtils.d(TAG + "is ad loading,return");
      return;
    }

    // Reaching here means nothing is loaded, so any previous banner is released before a new one
    // is made.
    if (mAd != null) {
      mAd.destroy();
      mAd = null;
    }

    // Start time handed to the fill and fail events.
    final long currentTimeMillis = System.currentTimeMillis();
    mAd = BannerAd.newInstance();
    loadMean(activity, currentTimeMillis,"load");
  }
  private static void loadMean(Activity activity, long currentTimeMillis, String action){
    LogUtils.d(TAG + "start " + action);
    // 获取广告id
    String codeId = AdUtils.getMoreId(0,SPUtils.getString("BANNER_PLACEMENT_ID"),0);
        AdLogHelper.log(TAG, codeId);
    mCodeId = codeId;

    AdEvent.loadEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName, 0,"",reloadNum,mGameSpot);
    // 加载广告
    mAd.loadAd(activity, codeId, new AdLoadListener() {
      @Override
      public void onLoaded(String creativeId) {
        LogUtils.d(TAG + "load success");
        // Every callback clears mAdLoading so a later loadAd can run; only success sets isLoaded,
        // so after a failure the next showAd check starts another load.
        mAdLoading.set(false);
        isLoaded.set(true); // 修改状态值
        AdEvent.loadFillEvent(mCodeId, BannerAd.getAdValue("adSource"), AdSDK.getMedSource(), AdType, AdTypeName, 0,"", reloadNum, currentTimeMillis, creativeId);
      }
      @Override
      public void onTimeout() {
        LogUtils.d(TAG + "load timeout");
        mAdLoading.set(false);
        AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName,0,"", reloadNum,-1, "timeout",  currentTimeMillis);
      }

      @Override
      public void onError(String e) {
        LogUtils.d(TAG + "load error,e=" + e);
        mAdLoading.set(false);
        AdEvent.loadFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName,0,"", reloadNum,-1, e,  currentTimeMillis);
      }
    });
  }

  /**
   * 展示广告
   */
  public static void showAd() {
    showAd("down", "");
  }

  /**
   * 展示广告
   *
   * @param gravity String
   */
  public static void showAd(String gravity, String gameSpot) {

    if (BaseConfig.idIsNull("BANNER_PLACEMENT_ID")) {
      LogUtils.d(TAG + "id is null");
      AdEvent.showFailEvent(mCodeId,AdSDK.getMedSource(), AdType, AdTypeName,0, "",0,-1, "idIsNull", mGameSpot);
      return;
    }

    mGameSpot = gameSpot;
    // Retries after 2000 ms through showAdAfterInit, again each time until the SDK reports init;
    // gravity and spot travel with the retry.
    if (!AdSDK.isInit()) {
      LogUtils.d(TAG + "Show ad,bannerAd Ad sdk not init,try again");
      ThreadUtils.runOnUiThreadDelayed(() -> showAdAfterInit(gravity, gameSpot),2000);
      return;
    }

    Activity activity = ActivityLifecycleTracker.getCurrentActivity();

    if (activity == null) {
      LogUtils.d(TAG + "currentActivity is null,return");
      return;
    }

    if (!isAdLoaded()) {
      boolean isHaveTwo = BannerAd.isHaveTwo();
      if (isHaveTwo == true){
        LogUtils.d(TAG + "is ad not loaded,use other");
                    AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName,0, "",0,-1, "noCache", mGameSpot);
                    AdEvent.showadRequestEvent(mCodeId, AdSDK.getMedSource2(), AdType, AdTypeName,0, "", mGameSpot);

        BannerAdHelper2.showAd(gravity,gameSpot);

      }else {

        // Only the first check of a run reports a noCache failure and starts a load; later checks
        // just wait, and loadAd returns early while that load is in flight.
        if(notLoadedCheckNum == 0){
          LogUtils.d(TAG + "is ad not loaded,return");
                        AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName,0, "",0,-1, "noCache", mGameSpot);

          BannerAdHelper.loadAd(activity);
        }

        // The counter runs from 0 to 10, giving 11 checks 3000 ms apart (about 33 s). The last
        // check sets it back to 0, so the next miss starts a new run with a load.
        if (notLoadedCheckNum<=10) {
          LogUtils.d(TAG+"check BannerAd is loaded."+notLoadedCheckNum);
          notLoadedCheckNum++;
          ThreadUtils.runOnUiThreadDelayed(() -> showAdAfterDelay(gravity, gameSpot),3000);
        } else {
          notLoadedCheckNum = 0;
        }
      }
      return;
    }

    // A loaded banner ends any polling run, so the next miss starts again with a load.
    notLoadedCheckNum=0;
    LogUtils.d(TAG + "Show ad");

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Any gravity other than "up", including the default "down", puts the banner at the bottom.
    if (gravity.equals("up")) {
      layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
    } else {
      layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
    }

    // A view added to a new parent must have none, so the container is first taken out of the
    // activity that last showed it.
    if (mParent.getParent() != null) {
      LogUtils.d(TAG + "clean Container parent child");
      ((ViewGroup) mParent.getParent()).removeView(mParent);
    }

    activity.addContentView(mParent, layoutParams);

    String[] spot = {mGameSpot};
    LogUtils.d(TAG + "start show");
    mAd.showAd(activity, mParent, spot, new AdShowListener() {

      @Override
      public void onShown() {
        LogUtils.d(TAG + "show success");
        // The banner now counts as not loaded, so isAdLoaded and getReady report false while it is
        // on screen.
        isLoaded.set(false);
        AdEvent.showSuccessEvent(mCodeId, BannerAd.getAdValue("adSource"),AdSDK.getMedSource(), AdType, AdTypeName,0, "",0, mGameSpot);
      }

      @Override
      public void onError(String e) {
        LogUtils.d(TAG + "error,e=" + e);
        AdEvent.showFailEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName,0, "",0,-1, e, mGameSpot);

      }

      @Override
      public void onClick() {
        LogUtils.d(TAG + "show click");
        AdEvent.clickEvent(mCodeId, AdSDK.getMedSource(), AdType, AdTypeName,0, "");
      }

      @Override
      public void onRewarded() {
        LogUtils.d(TAG + "show rewarded");
      }

      @Override
      public void onClose() {
        LogUtils.d(TAG + "show close");
        // Runs when the SDK hides the banner; hideAd destroys it and loads the next one.
        BannerAdHelper.hideAd();
      }
    });
  }
  /**
   * Public targets for the delayed runnables in showAd; each goes back into showAd with the same
   * gravity and spot.
   */
  public static void showAdAfterInit(String gravity, String gameSpot){
    BannerAdHelper.showAdFromInit(gravity,gameSpot);
  }
  public static void showAdAfterDelay(String gravity, String gameSpot){
    BannerAdHelper.showAdFromDelay(gravity,gameSpot);
  }
}
