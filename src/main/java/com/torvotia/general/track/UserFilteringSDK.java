/*
 * Fetches the device's country from a remote IP-info endpoint and applies a remote configuration
 * array. For each entry that is switched on, it matches the installer package, the stored country
 * and the app version code against include and exclude lists. getCountry keeps the country in a
 * static field and also stores it through SPUtils under "AS_COUNTRY". handleConfig reads the
 * country back from that store, so no rule can be judged until a look-up has stored a country.
 * Configuration enters through initSDK or onConfigReceived, which share one attempt counter. An
 * entry that matches logs a "riskControl" event and, depending on its type, may switch ads off or
 * end the process.
 */
package com.torvotia.general.track;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torvotia.general.BaseConfig;
import com.torvotia.general.ad.AdSdkTask;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import app.events.EventTracker;
import app.stats.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFilteringSDK {
    private static final String TAG = "UserFilteringSDK.";
    private static final AtomicBoolean init = new AtomicBoolean();
    public static int initTime = 0;
    /**
     * MaxTry and TryNum are shared by every onConfigReceived call for the life of the process and
     * TryNum is never reset, so only the first nine calls reach handleConfig: the tenth raises
     * TryNum to 10, and 10 < 10 fails.
     */
    private static int MaxTry = 10;
    private static int TryNum = 0;
    /**
     * Once this holds a non-empty value, getCountry returns at once, so the endpoint is not
     * queried again in this process.
     */
    private static String country =null;
    /**
     * Filled from SPUtils on each handleConfig call and compared against the cn_include and
     * cn_exclude lists.
     */
    private static String countryIn ="null";
    /** The country look-up's host; a test or the start points it at the local server. */
    public static String baseUrl = "https://service.example/";

    /**
     * Runs the look-up on a cached thread pool; the background step sets country and stores it
     * before onSuccess runs, and every failure only logs.
     */
    public static void getCountry() {
        if (!TextUtils.isEmpty(country) ){
            return;
        }
        LogUtils.d(TAG + "getCountry " + baseUrl);
        ThreadUtils.executeByCached(new ThreadUtils.Task<String>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "getCountry,onCancel");
            }

            @Override
            public void onFail(Throwable t) {
                Log.d(TAG, "getCountry,error=" + t);
            }

            @Override
            public String doInBackground() throws Throwable {
                String info;
                String urlIpInfo = baseUrl + "api/v1/ip_info";
                String urlInfo=urlIpInfo;
                URL url = new URL(urlInfo);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connect and read waits are each capped at 60 seconds.
                connection.setConnectTimeout(60 * 1000);
                connection.setReadTimeout(60 * 1000);
                connection.setRequestMethod("GET");

                connection.connect();
                int resCode = connection.getResponseCode();
                String message = connection.getResponseMessage();
                // For a status of 400 or more, getInputStream throws and the task ends in onFail;
                // other non-200 statuses close the stream and return "" below.
                InputStream is = connection.getInputStream();
                if (resCode == 200) {
                    // The try-with-resources block closes both streams; the body is copied one
                    // byte at a time until read returns -1.
                    try (is; ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
                        int ch = 0;
                        while ((ch = is.read()) != -1) {
                            bao.write(ch);
                        }
                        info = bao.toString();
                        JSONObject tempObj = new JSONObject(info);
                        // optInt gives 0 when "c" is absent, so a missing code counts as success;
                        // any other value returns "" and leaves country unchanged.
                        int code =tempObj.optInt("c");
                        if (code != 0) {
                            return "";
                        }
                        // A missing "d" object throws into onFail; a "d" without "country" stores
                        // "" as the country.
                        JSONObject b = tempObj.getJSONObject("d");
                        Log.d(TAG, "d=" + b);
                        country = b.optString("country", "");
                        SPUtils.put("AS_COUNTRY", country);
                        LogUtils.d(TAG+"AS_COUNTRY "+country);
                    }
                } else {
                    is.close();
                    return "";
                }

                return country;
            }

            @Override
            public void onSuccess(String result) {
                // An empty result is ignored; otherwise this assigns the value that doInBackground
                // already wrote.
                if (TextUtils.isEmpty(result)){
                    return;
                }
                country = result;
                Log.d(TAG, "getCountry,country=" + country);
            }
        });
    }

    /**
     * An empty list never excludes. A comma list matches items case-insensitively, so "US,DE" with
     * "de" gives true. A single item must match exactly, so "US" with "us" gives false.
     */
    private static boolean getIsExclude(String exclude, String now) {
        boolean excludeFlag = false;
        if (!exclude.equals("")) {
            excludeFlag = true;
            if (exclude.contains(",")) {
                String[] list = exclude.split(",");
                excludeFlag = false;
                for (int j = 0; j < list.length; j++) {
                    if (list[j].equalsIgnoreCase(now)) {
                        excludeFlag = true;
                    }
                }
            } else {
                if (!exclude.equals(now)) {
                    excludeFlag = false;
                }
            }
        }
        LogUtils.d(TAG + "exclude=" + exclude + ",now=" + now + ",excludeFlag=" + excludeFlag);
        return excludeFlag;
    }

    /**
     * An empty list places no limit and returns true. Otherwise the matching is the same as in
     * getIsExclude: "US,CA" with "ca" gives true, and the single item "US" with "us" gives false.
     */
    private static boolean getIsInclude(String include, String now) {

        boolean includeFlag = false;

        if (include.equals("")) {
            includeFlag = true;
        } else {
            if (include.contains(",")) {
                String[] list = include.split(",");
                for (int j = 0; j < list.length; j++) {
                    if (list[j].equalsIgnoreCase(now)) {
                        includeFlag = true;
                    }
                }
            } else {
                if (include.equals(now)) {
                    includeFlag = true;
                }
            }
        }
        LogUtils.d(TAG + "include=" + include + ",now=" + now + ",includeFlag=" + includeFlag);
        return includeFlag;
    }

    /**
     * getString throws when the field is absent, and the catch returns ifNullValue in its place,
     * so callers never see an exception from this method.
     */
    public static String getJSONString(JSONObject object, String filed, String ifNullValue) {
        String value;
        try {
            value = object.getString(filed);
        } catch (Exception e) {
            LogUtils.d("UserFilteringSDK.getJSONString error,is need json.e=" + e);
            value = ifNullValue;
        }
        return value;
    }

    /**
     * 云配回调
     */
    private static void handleConfig(String rcConfig) {
        // The installer package is null when it is unknown; it becomes the text "null" below so
        // list items can match it.
        String vendor = EventTracker.appContext.getPackageManager().getInstallerPackageName(EventTracker.appContext.getPackageName());
        // The version code is turned into decimal text so it can be compared with list items such
        // as "120".
        String avc = String.valueOf(DeviceInfo.getVersionCode(Utils.getContext()));
        countryIn = SPUtils.getString("AS_COUNTRY");
        LogUtils.d(TAG + "vendor=" + vendor + ",avc=" + avc + ",country=" + countryIn);
        LogUtils.d(TAG + "rcConfig=" + rcConfig);
        if (vendor == null) {
            vendor = "null";
        }
        // While no country is stored, an AdSdkTask carrying the config and 6 is posted to the UI
        // thread after 500 ms, and no entry is judged in this call.
        if (countryIn.equals("")) {
            // country not known yet: retry later
            ThreadUtils.runOnUiThreadDelayed(new AdSdkTask(rcConfig,6), 500);
        } else {
            try {
                // A bad array or a non-object element throws into the catch below, which ends the
                // loop, so the entries after it are skipped.
                JSONArray ja = new JSONArray(rcConfig);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject object = ja.getJSONObject(i);
                    String type = getJSONString(object, "type", "");
                    // An entry with no status falls back to "off"; only the exact, case-sensitive
                    // text "on" is acted on.
                    String status = getJSONString(object, "status", "off");
                    String vendorInclude = getJSONString(object, "vendor_include", "");
                    String vendorExclude = getJSONString(object, "vendor_exclude", "");
                    String countryInclude = getJSONString(object, "cn_include", "");
                    String countryExclude = getJSONString(object, "cn_exclude", "");
                    String avcInclude = getJSONString(object, "avc_include", "");
                    String avcExclude = getJSONString(object, "avc_exclude", "");
                    if (!status.equals("on")) {
                        LogUtils.e(TAG + " is off");
                    } else {
                        boolean vendorEx = getIsExclude(vendorExclude, vendor);
                        boolean countryEx = getIsExclude(countryExclude, countryIn);
                        boolean avcEx = getIsExclude(avcExclude, avc);
                        boolean vendorIn = getIsInclude(vendorInclude, vendor);
                        boolean countryIN = getIsInclude(countryInclude, countryIn);
                        boolean avcIN = getIsInclude(avcInclude, avc);

                        // An entry is applied when all three include checks pass and no exclude
                        // check hits. For example, cn_include "US,CA" and avc_exclude "120" apply
                        // to country "CA" with version 121. With version 120, avcEx is true and
                        // the entry is not applied.
                        boolean isFilter = vendorIn && countryIN && avcIN;
                        if (vendorEx || countryEx || avcEx) {
                            isFilter = false;
                        }

                        if (isFilter) {
                            LogUtils.e(TAG + "Filtering true");
                            Bundle bundle = new Bundle();
                            // The event carries the whole matching entry as JSON.
                            bundle.putString("edata", object.toString());
                            AppLogger.LogEvent("riskControl", bundle);
                            // Type names are compared case-insensitively; any other type only logs
                            // the event, and each matching entry acts in array order.
                            if (type.equalsIgnoreCase("rc_no_ads")) {
                                BaseConfig.setIdAllNull(true);
                            } else if (type.equalsIgnoreCase("rc_quit")) {
                                // This ends the activity and then the process, so later entries
                                // are never reached.
                                ActivityLifecycleTracker.getCurrentActivity().finish();
                                System.exit(0);
                            }

                        }

                    }
                }

            } catch (Exception e) {
                LogUtils.e(TAG + "initSDK error,e=" + e);
                e.printStackTrace();
            }
        }
    }

    public static void initSDK(String rcConfig) {
        LogUtils.e(TAG + "initSDK");
        // Marks the flag, then takes the same counted path as onConfigReceived.
        init.getAndSet(true);
        onConfigReceived(rcConfig);
    }

    /**
     * Each call uses up one of the shared attempts, even when handleConfig only schedules a later
     * try.
     */
    private static void retryHandleConfig(String rcConfig) {
        TryNum++;
        if (TryNum < MaxTry) {
            handleConfig(rcConfig);
        }

    }

    public static void onConfigReceived(String rcConfig) {
        retryHandleConfig(rcConfig);
    }
}
