/*
 * Holds a process-wide singleton that loads ad and game settings from Firebase Remote Config. init
 * sets fetch limits and XML defaults the first time, starts fetchAndActivate and calls
 * AppOpenManager.firstSplash without waiting. On completion, onRemoteConfigFetched parses
 * "ad_config" into AdConfig objects and "game_config" into key/value GameConfig pairs, and passes
 * "rc_config" to UserFilteringSDK. fetch, getIntFetch and getAdConfig read those lists, so before
 * the first completion they find nothing.
 */
package com.torvotia.general.utils;

import android.annotation.SuppressLint;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torvotia.general.R;
import com.torvotia.general.ad.AppOpenManager;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.bean.GameConfig;
import com.torvotia.general.track.UserFilteringSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")

public class Config {


    /**
     * These lists are filled only by onRemoteConfigFetched, which clears and rebuilds them on each
     * completion. getAdConfigs returns this live list itself.
     */
    private final List<AdConfig> mAdConfigs = new ArrayList<>();
    private final List<GameConfig> mGameConfigs = new ArrayList<>();
    /**
     * This map is public and also returned by getCurrentAdConfigs, so other code shares and
     * mutates it directly. resetAdConfigs empties it and seeds "launchMillis".
     */
    public final Map<String, Object> mCurrentAdConfigs = new HashMap<>();

    /**
     * Holder idiom: INSTANCE is created when ConfigHelper is first loaded, which happens on the
     * first getInstance call; class initialization makes that creation thread-safe.
     */
    public static final class ConfigHelper {
        @SuppressLint("StaticFieldLeak")
        private static final Config INSTANCE = new Config();

        private ConfigHelper() {}
    }
    public static Config getInstance() {

        return ConfigHelper.INSTANCE;
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public void init() {
        // Because of the null check, a repeated init reuses the configured instance and only
        // reruns the fetch and firstSplash.
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            //设置配置信息
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                    .Builder()
                    .setFetchTimeoutInSeconds(5)
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            // Uses a 5-second fetch timeout. Fetches within 3600 seconds of the last successful
            // one are served from the cache.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            //用于设置一组默认参数值
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
        // The listener runs on failure as well as success, so parsing still happens and reads
        // whatever values are active, or the XML defaults.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> onRemoteConfigFetched(task));

        // This call is not ordered after the listener above, so it may run before any fetched
        // values are parsed.
        AppOpenManager.firstSplash();

    }

    private void onRemoteConfigFetched(Task task) {

        String adConfigs = mFirebaseRemoteConfig.getString("ad_config");
        String gameConfigs = mFirebaseRemoteConfig.getString("game_config");
        String rcConfig =  mFirebaseRemoteConfig.getString("rc_config");
        LogUtils.d("mFirebaseRemoteConfig: " + mFirebaseRemoteConfig.getAll().toString());
        LogUtils.d("adConfigs: "+ adConfigs + ", gameConfigs: "+gameConfigs);
        LogUtils.d("rcConfig: "+rcConfig);

        try {
            // 解析JSON字符串
            mAdConfigs.clear();
            // The list was cleared first, so a missing or malformed value makes this constructor
            // throw and leaves the list empty.
            JSONArray jsonArray = new JSONArray(adConfigs);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element throws here, which abandons the rest but keeps entries
                // already added. Fields use opt*, so a missing or non-numeric "switch" becomes 0
                // and a missing "type" becomes "".
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = jsonObject.optString("type", "");
                int swi = jsonObject.optInt("switch", 0);
                int startInterval = jsonObject.optInt("startInterval", 0);
                int impInterval = jsonObject.optInt("impInterval", 0);
                int impCapacity = jsonObject.optInt("impCapacity", 0);
                int startTime = jsonObject.optInt("startTime", 0);
                int impTime = jsonObject.optInt("impTime", 0);
                int delay = jsonObject.optInt("delay", 0);
                int chance = jsonObject.optInt("chance", 0);
                int close = jsonObject.optInt("close", 0);
                int mode = jsonObject.optInt("mode", 0);
                AdConfig adConfig = new AdConfig(type, swi, startInterval, impInterval, impCapacity, startTime, impTime, delay, chance, close, mode);
                mAdConfigs.add(adConfig);
            }
            LogUtils.d("mAdConfigs: " + mAdConfigs);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // 解析JSON字符串
            mGameConfigs.clear();
            JSONArray jsonArray = new JSONArray(gameConfigs);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.optString("key");
                String value = jsonObject.optString("value");
                GameConfig gameConfig = new GameConfig(name,value);
                mGameConfigs.add(gameConfig);
            }
            LogUtils.d("mGameConfigs: " + mGameConfigs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // This runs with the raw rc_config text whether or not the two parses above succeeded.
            UserFilteringSDK.initSDK(rcConfig);
            LogUtils.d("mGameConfigs: " + mGameConfigs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear search for the first matching key, so a duplicate key in game_config resolves to its
     * earliest entry. An unknown key gives "".
     */
    public String fetch(String key) {
        for (GameConfig config : mGameConfigs) {
            if (config.getKey().equals(key)) {
                return config.getValue();
            }
        }
        return "";
    }

    /**
     * Returns defValue only for a missing or empty value. A non-numeric value such as "1.5" makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getIntFetch(String key, int defValue) {
        String value = Config.getInstance().fetch(key);
        if (value != null && !value.equals("")) {
            return Integer.parseInt(value);
        }
        return defValue;
    }

    /**
     * Returns the first AdConfig whose type equals id, or null if none does. id must be non-null
     * because equals is called on it.
     */
    public AdConfig getAdConfig(String id) {
        for (AdConfig config : mAdConfigs) {
            if (id.equals(config.getType())) {
                return config;
            }
        }
        return null;
    }

    public void resetAdConfigs(){
        mCurrentAdConfigs.clear();
        mCurrentAdConfigs.put("launchMillis", System.currentTimeMillis());
    }

    public List<AdConfig> getAdConfigs() {
        return mAdConfigs;
    }

    public Map<String, Object> getCurrentAdConfigs() {
        return mCurrentAdConfigs;
    }
}
