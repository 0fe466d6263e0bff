/*
 * Reports the data URI of the intent that started the current foreground activity, as tracked by
 * ActivityLifecycleTracker. It logs the URI's parts along the way.
 */
package com.torvotia.general.track;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class DeepLinkSDK {

    private static final String TAG = "DeepLinkSDK.";
    private static final AtomicBoolean init = new AtomicBoolean();
    public static int initTime = 0;

    /**
     * Returns the URI string, or "" when the intent has no data or when the lookup throws.
     */
    public static String getUrl() {
        LogUtils.e(TAG + "getUrl");
        String url = "";
        try {
            // If there is no current activity, the exception from getIntent is caught below, and
            // the method returns "".
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            Intent intent = activity.getIntent();
            String scheme = intent.getScheme();
            String dataString = intent.getDataString();
            Uri uri = intent.getData();
            if (uri != null) {
                url = uri.toString();
                LogUtils.e(TAG + "url=" + uri.toString()
                            + "\nschemes=" + uri.getScheme()
                            + "\nhost=" + uri.getHost()
                            + "\nport=" + uri.getPort()
                            + "\npath" + uri.getPath()
                            + "\npath1=" + uri.getEncodedPath()
                            + "\nqueryString=" + uri.getQuery()
                            + "\nsystemInfo=" + uri.getQueryParameter("pack")
                );
            }
        }catch (Exception e){
            LogUtils.e(TAG +"error" +"\uff0ce="+e);
        }

        return url;
    }
}
