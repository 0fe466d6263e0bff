/*
 * Implements Ad with methods that only log: loading and showing put nothing on screen, hideAd and
 * destroy change no state, and isLoaded always reports true.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.torvotia.general.utils.LogUtils;

public class BannerAd2 implements Ad {
  private static final String TAG = "BannerAd2.";
  private static String mAdSource; // 广告来源

  private BannerAd2() {}

  @Override
  public void loadAd(Activity activity, String cacheKey, AdLoadListener adLoadListener) {
    LogUtils.d(TAG + "loadAd");
  }
  @Override
  public void showAd(Activity activity, ViewGroup container, String[] spot, AdShowListener adShowListener) {
    LogUtils.d(TAG + "showAd");
  }
  @Override
  public boolean isLoaded() {
    // Always true, so a caller that checks it before showing goes on to showAd, which only logs.
    return true;
  }
  @Override
  public void destroy() {
    LogUtils.d(TAG + "destroy ad");
  }
  public void hideAd() {
    // 这里什么也不做
  }
  /**
   * 创建实例
   *
   * @return Ad
   */
  public static BannerAd2 newInstance() {
    return new BannerAd2();
  }
  public static String getAdValue(String adValue) {
    switch (adValue) {
      // mAdSource is never assigned in this class, so this returns null.
      case "adSource": return mAdSource;
      default:break;
    }
    return "";
  }
}
