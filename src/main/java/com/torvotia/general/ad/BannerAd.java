/*
 * Wraps one AppLovin MAX banner view for the Ad interface. loadAd creates a MaxAdView for the
 * placement, sizes it full width by 50 dp, binds the SDK listener, keeps it hidden with
 * auto-refresh stopped and starts a load. showAd needs a prior loadAd because it uses that view:
 * it makes the view visible, restarts refresh and puts it in the given container. The SDK
 * callbacks set the loaded flag, record the network name, report revenue on display and pass
 * results to the stored load and show listeners. The source, code id and game spot are static, so
 * every instance shares them.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SizeUtils;
import com.torvotia.general.utils.ThreadUtils;

import ad.dispatch.ActionDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAd implements Ad {
  private static final String TAG = "BannerAd.";
  /**
   * Created anew by each loadAd and set to null by destroy; isLoaded, hideAd and destroy treat
   * null as no banner.
   */
  private MaxAdView mATAdView;
  private ViewGroup mParent; // 父 view


  /**
   * Static so getAdValue can answer without an instance; it holds the network name from the latest
   * load or display of any instance, and stays null until one happens.
   */
  private static String mAdSource; // 广告来源
  private static String mCodeId; // 代码位id
  private static String mGameSpot = ""; // 游戏标记

  private AdLoadListener adLoadListener;
  private AdShowListener adShowListener;

  // 广告是否加载成功
  private final AtomicBoolean isLoaded = new AtomicBoolean();

  private BannerAd() {}

  private void bindListener() {
    mATAdView.setListener(new MaxAdViewAdListener() {

          @Override
          public void onAdLoaded(MaxAd ad) {
            LogUtils.d( TAG + "onBannerLoaded");
            mAdSource = ad.getNetworkName();
            isLoaded.set(true);
            if (adLoadListener != null) {
              adLoadListener.onLoaded(ad.getCreativeId());
            }
          }

          @Override
          public void onAdLoadFailed(String adUnitId, MaxError e){
            LogUtils.e( TAG + "getWaterfall(): "  + e.getWaterfall());
            if (adLoadListener != null) {
              String msg =  "code="+e.getCode() + ",errorMessage="+e.getMessage();
              LogUtils.e( TAG + "msg: " + msg);
              adLoadListener.onError(msg);
            }
          }

          @Override
          public void onAdDisplayed(MaxAd ad) {
            LogUtils.d(TAG + "onAdDisplayed");
            LogUtils.d(TAG + "waterfall=" + ad.getWaterfall());
            String medSource = AdSDK.getMedSource();
            mAdSource = ad.getNetworkName();
            Double revenue = ad.getRevenue();
            // Revenue is reported in USD against the code id of the latest loadAd and the game
            // spot from the latest showAd that passed one.
            AdManager.trackAdRevenue(mCodeId, medSource, AdEvent.adTypeBanner, AdEvent.adTypeNameBanner, 0, "", revenue, "USD", mAdSource, mGameSpot);
            AdSDK.roasinit(ad.getRevenue(), mAdSource, "BANNER");
            if (adShowListener != null) {
              adShowListener.onShown();
            }
          }

          @Override
          public void onAdDisplayFailed(MaxAd ad, MaxError e) {
            LogUtils.e( TAG + "getWaterfall(): "  + e.getWaterfall());
            if (adShowListener != null) {
              String msg =  "code="+e.getCode() + ",errorMessage="+e.getMessage();
              LogUtils.e( TAG + "msg: " + msg);
              adShowListener.onError(msg);
            }
          }

          @Override
          public void onAdHidden(MaxAd ad) {
            LogUtils.d(TAG + "onAdHidden");
            // The view is destroyed before onClose runs, so the show listener sees this banner
            // with no view and isLoaded false.
            destroy();
            if (adShowListener != null) {
              adShowListener.onClose();
            }
          }

          @Override
          public void onAdClicked(MaxAd ad) {
            LogUtils.d(TAG + "onAdClicked");
            if (adShowListener != null) {
              adShowListener.onClick();
            }
          }

          @Override
          public void onAdExpanded(MaxAd ad) {
            LogUtils.d(TAG + "onAdExpanded");
          }

          @Override
          public void onAdCollapsed(MaxAd ad) {
            LogUtils.d(TAG + "onAdCollapsed");
          }
    });
  }

  /**
   * 创建实例
   *
   * @return Ad
   */
  public static BannerAd newInstance() {
    return new BannerAd();
  }
  @Override
  public void loadAd(Activity activity, String placementId, AdLoadListener adLoadListener) {
    // Until the SDK reports init, the whole call is retried every 1000 ms on the UI thread through
    // invokeLoadAd; the load listener hears nothing until a retry gets past this check.
    if (!AdSDK.isInit()) {
      LogUtils.d(TAG + "Ad sdk not init");
        ThreadUtils.runOnUiThreadDelayed(() -> invokeLoadAd(this, activity, placementId, adLoadListener),1000);
      return;
    }

    if (placementId.isEmpty()) {
      if (adLoadListener != null) {
        adLoadListener.onError("PlacementId is Empty!");
      }
      return;
    }


    LogUtils.d(TAG + "start load");
    // Static, so a load on another instance replaces the code id used for revenue reporting.
    mCodeId = placementId;

    mATAdView = new MaxAdView(placementId, activity);
    mATAdView.setRevenueListener(ActionDispatcher.KIND_21);

    int height = SizeUtils.dp2px(50);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    mATAdView.setLayoutParams(layoutParams);

    LogUtils.d(TAG + "bind listener");
    bindListener();
    // Stored before loadAd starts so callbacks from this load find it; the bound listener reads
    // the field when a callback fires, not when it is bound.
    this.adLoadListener = adLoadListener;
    // The banner stays hidden and does not refresh until showAd.
    mATAdView.stopAutoRefresh();
    mATAdView.setVisibility(View.GONE);
    mATAdView.loadAd();
  }

  @Override
  public void showAd(Activity activity, ViewGroup container, String[] spot, AdShowListener adShowListener) {
    // Returns without calling the show listener, so the caller gets no error for a closing
    // activity.
    if (activity.isFinishing() || activity.isDestroyed()) {
      LogUtils.d(TAG + "activity is finishing or destroyed,return");
      return;
    }

    // Only the first element is used; a null or empty array keeps the spot from the previous show.
    if (spot != null && spot.length >= 1) {
      mGameSpot = spot[0];
    }

    mParent = container;
    LogUtils.d(TAG + "parent is " + container);

    this.adShowListener = adShowListener;
    mATAdView.setVisibility(View.VISIBLE);
    mATAdView.startAutoRefresh();
    // Clearing the container first leaves the banner as its only child.
    container.removeAllViews();
    LogUtils.d(TAG + "add view to show ad");
    container.addView(mATAdView);
  }

  @Override
  public boolean isLoaded() {
    return mATAdView != null && isLoaded.get();
  }

  @Override
  public void destroy() {
    LogUtils.d(TAG + "destroy ad");
    if (mATAdView != null) {
      // Detached from the container before release so no destroyed view stays in the layout.
      if (mParent != null) {
        mParent.removeView(mATAdView);
      }
      mATAdView.destroy();
      mATAdView = null;
    }
  }

  /**
   * Returns the shared network name for "adSource" and an empty string for any other key.
   */
  public static String getAdValue(String adValue) {
    switch (adValue) {
      case "adSource": return mAdSource;
      default:break;
    }
    return "";
  }
  /**
   * Always false, so BannerAdHelper never takes its branch to a second banner.
   */
  public static boolean isHaveTwo() {
    return false;
  }

  private void loadAdDirect(Activity activity, String placementId, AdLoadListener adLoadListener){
    this.loadAd(activity,placementId,adLoadListener);
  }

  /**
   * Unlike destroy, keeps the view and its parent so showAd can make it visible again.
   */
  public void hideAd() {
    LogUtils.d(TAG + "hide ad");
    if (mATAdView != null) {
      mATAdView.stopAutoRefresh();
      mATAdView.setVisibility(View.GONE);
    }
  }
  /**
   * Target of the delayed retry in loadAd, which comes back into loadAd through loadAdDirect.
   */
  public static void invokeLoadAd(BannerAd bannerAd, Activity activity, String placementId, AdLoadListener adLoadListener){
    bannerAd.loadAdDirect(activity,placementId,adLoadListener);
  }

}
