package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A single ad unit that is loaded by id, then shown into a parent view and released with
 * destroy().
 */
public interface Ad {


    /**
     * 根据id加载广告
     * @param context 当前activity
     * @param adId 广告的唯一id
     * @param ll 广告加载的监听
     */
    void loadAd(Activity context, String adId, AdLoadListener ll);

    /**
     * 展示广告
     * @param context 当前activity
     * @param parent 广告innerView需要add的 父类ViewGroup
     * @param asObjects 需要传入的其他参数
     * @param adShowListener 广告展示的监听  自行实现
     */
    void showAd(Activity context, ViewGroup parent, String[] asObjects, AdShowListener adShowListener);

    /**
     * 广告是否加载成功，一般用于展示广告之前的状态
     * @return 是否加载成功
     */
    boolean isLoaded();


    void destroy();

}
