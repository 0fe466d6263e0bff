/*
 * Serves as an app-startup hook: Android creates the provider before the first component, and
 * onCreate uses that moment to set up utilities, Adjust attribution, an activation SDK, a
 * statistics SDK, push topics, remote config and several other SDKs in a fixed order. The provider
 * holds no data, so every query, insert, update, delete and getType call returns 0 or null. The
 * two SDK setups share SharedPreferences keys: initActivateSDK runs only while "first_install" is
 * 0, and its background task writes that key through storeFirstInstall. storeFirstInstall also
 * writes into EventTracker.config, which only initStatisticSDK assigns.
 */
package com.torvotia.general.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.InstallReferrerClient;
import com.torvotia.general.Constants;
import com.torvotia.general.ad.AppOpenManager;
import com.torvotia.general.service.MyFirebaseMessagingService;
import com.torvotia.general.track.AdjustSDK;
import com.torvotia.general.track.PubMaticSDK;
import com.torvotia.general.track.PushSDK;
import com.torvotia.general.track.UserFilteringSDK;
import com.torvotia.general.utils.AppUtils;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.Utils;

import events.ActivityEventCallbacks;
import app.events.AnalyticsEvent;
import app.events.EventDispatcher;
import events.EventFlags;
import app.events.EventTracker;
import app.events.ReferrerListener;

import app.stats.LocationOnce;
import app.stats.PrefsStore;

import statslinks.StatsLinkHandlers;

import tracking.StatsConfig;
import tracking.StatsFlags;

import activation.ActivationConfig;
import activation.ActivationSDK;

import activationcore.ActivationCore;
import activationcore.ActivityCallbacks;
import activationcore.CallbackRegistry;
import activationcore.SdkInitTask;

import activationlinks.ActivationLinkHandlers;

import activationutil.SharedPrefs;
import activationutil.ThreadPools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import shared.KeyValue;

public class CommonProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The order is deliberate where state is shared: initActivateSDK starts the task that
        // later writes first_install, and initStatisticSDK then reads first_install as it is
        // stored at this moment.
        Utils.init(getContext());
        AdjustSDK.initSDK(getContext());
        initActivateSDK(getContext());
        initStatisticSDK(getContext());
        initPush();
        initConfig();
        initAppOpenManager();
        PushSDK.initSDK(getContext());
        UserFilteringSDK.getCountry();
        PubMaticSDK.initSDK(getContext());
        return false;
    }

    private void initPush() {
        // Only debug builds join the "dev" topic; release builds subscribe to no topic here.
        if (AppUtils.isAppDebug()) {
            MyFirebaseMessagingService.subscribeToTopic("dev");
        }
    }

    private void initConfig() {
        Config.getInstance().init();
    }

    private void initAppOpenManager() {
        // The instance is not kept, so any effect comes from the AppOpenManager constructor.
        new AppOpenManager();
    }

    private void initActivateSDK(@NonNull Context context) {
        //激活
        long firstInstall = SPUtils.getLong("first_install", 0L);
        // A nonzero first_install means an earlier run's init task already called
        // storeFirstInstall, so the whole activation path, including the pool task, is skipped on
        // later launches.
        if (firstInstall != 0L) {
            return;
        }

        ActivationConfig.Builder builder = new ActivationConfig.Builder();
        builder.baseUrl = Constants.baseUrl;
        builder.key = "";
        ActivationConfig config = new ActivationConfig(builder);

        // getAndSet(true) lets only the first caller through. Because of short-circuiting,
        // ActivationCore.started is only set when ActivationSDK.initialized was still false.
        if (!ActivationSDK.initialized.getAndSet(true) && !ActivationCore.started.getAndSet(true)) {
            ActivationCore.context = context.getApplicationContext();
            ActivationCore.config = config;
            // The cast relies on the application context being the Application, which is what
            // allows lifecycle callbacks to be registered.
            Application application = (Application) ActivationCore.context;
            // compareAndSet makes registration happen at most once per process, even if this block
            // were reached again.
            if (CallbackRegistry.registered.compareAndSet(false, true)) {
                application.registerActivityLifecycleCallbacks(new ActivityCallbacks());
            }
            // The install referrer is requested only while no "referrer" value is stored. The
            // listener receives the client it was started from.
            if (SharedPrefs.getString("referrer", "").isEmpty()) {
                InstallReferrerClient client = InstallReferrerClient.newBuilder(ActivationCore.context).build();
                client.startConnection(new ReferrerListener(client));
            }
            com.facebook.applinks.b_2.c(context, ActivationLinkHandlers.DEFERRED_LINK_HANDLER);
            try {
                // The call asks the "gps" provider for updates at least 2000 ms and 10 m apart.
                // Any exception, for example a missing location permission or a null manager, is
                // printed and swallowed so that startup continues.
                LocationManager locationManager = (LocationManager) context.getSystemService("location");
                locationManager.requestLocationUpdates("gps", 2000L, 10.0F,
                        new LocationOnce(locationManager));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Once the task reports the install time, storeFirstInstall persists it and copies it into
        // the stats config.
        SdkInitTask initTask = new SdkInitTask(installTime -> storeFirstInstall(installTime));

        // Look up (or create) the shared pool of type -4 with priority 5
        Map<Integer, Map<Integer, ExecutorService>> pools = ThreadPools.typePriorityPools;
        ExecutorService service;
        // Locking on the outer map makes the check-then-create step atomic, so concurrent callers
        // end up sharing a single executor for this type and priority. The inner per-priority maps
        // are ConcurrentHashMaps.
        synchronized (pools) {
            Map<Integer, ExecutorService> priorityPools = pools.get(ThreadPools.TYPE_IO);
            if (priorityPools == null) {
                priorityPools = new ConcurrentHashMap<>();
                service = ThreadPools.PoolFactory.createPool(ThreadPools.TYPE_IO, Thread.NORM_PRIORITY);
                priorityPools.put(Thread.NORM_PRIORITY, service);
                pools.put(ThreadPools.TYPE_IO, priorityPools);
            } else {
                service = priorityPools.get(Thread.NORM_PRIORITY);
                if (service == null) {
                    service = ThreadPools.PoolFactory.createPool(ThreadPools.TYPE_IO, Thread.NORM_PRIORITY);
                    priorityPools.put(Thread.NORM_PRIORITY, service);
                }
            }
        }

        // A task may only be submitted once
        Map<ThreadPools.Task, ExecutorService> taskPools = ThreadPools.taskPools;
        synchronized (taskPools) {
            // The task is registered in taskPools before it runs. If the task is already present,
            // the code logs and returns without executing it.
            if (taskPools.get(initTask) != null) {
                Log.e("ThreadUtils", "Task can only be executed once.");
                return;
            }
            taskPools.put(initTask, service);
        }
        // execute returns immediately and the task runs asynchronously, so first_install can still
        // read 0 when initStatisticSDK builds its config just after this.
        service.execute(initTask);
    }

    /**
     * Sets up the statistics SDK once per process and reports a one-time AppInstall event carrying
     * the installer package.
     */
    private void initStatisticSDK(Context context) {
        long firstEvent = SPUtils.getLong("first_event", 0L);
        // first_event is stamped only once. For example, a first launch at time T stores T, and
        // every later launch reuses T instead of the current time.
        if (firstEvent == 0L) {
            firstEvent = System.currentTimeMillis();
            SPUtils.put("first_event", firstEvent);
        }

        StatsConfig.Builder builder = new StatsConfig.Builder();
        builder.baseUrl = Constants.baseUrl;
        builder.key = "";
        builder.fakeUser = new KeyValue("", "false");
        builder.firstEvent = firstEvent;
        // This reads the value stored right now, which may still be 0 on first launch. The real
        // install time arrives later through storeFirstInstall.
        builder.firstInstall = SPUtils.getLong("first_install", 0L);
        StatsConfig statsConfig = new StatsConfig(builder);

        // This is the same first-caller-wins guard as in initActivateSDK, applied to the stats
        // flags.
        if (!StatsFlags.started.getAndSet(true) && !EventTracker.initialized.getAndSet(true)) {
            EventTracker.appContext = context.getApplicationContext();
            EventTracker.config = statsConfig;
            Application application = (Application) EventTracker.appContext;
            if (EventFlags.callbacksRegistered.compareAndSet(false, true)) {
                application.registerActivityLifecycleCallbacks(new ActivityEventCallbacks());
            }
            if (PrefsStore.getString("referrer", "").isEmpty()) {
                InstallReferrerClient client = InstallReferrerClient.newBuilder(EventTracker.appContext).build();
                client.startConnection(new ReferrerListener(client));
            }
            com.facebook.applinks.b_2.c(context, StatsLinkHandlers.DEFERRED_LINK_HANDLER);
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService("location");
                locationManager.requestLocationUpdates("gps", 2000L, 10.0F, new LocationOnce(locationManager));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Report the install event only once
            if (!PrefsStore.prefs.getBoolean("AppInstall", false)) {
                // The flag is written before the event is queued, so the event is added at most
                // once even if this code runs again in a later process.
                PrefsStore.putValue("AppInstall", Boolean.TRUE);
                Bundle bundle = new Bundle();
                // getInstallerPackageName can return null, for example for a sideloaded install,
                // and the bundle then carries a null installer_vendor.
                bundle.putString("installer_vendor",
                        EventTracker.appContext.getPackageManager()
                                .getInstallerPackageName(EventTracker.appContext.getPackageName()));
                EventDispatcher.addEvent(new AnalyticsEvent("AppInstall", 1, bundle));
            }
        }
    }

    /**
     * This method and the other data methods below are inert stubs, because the provider exists
     * only for its onCreate side effects.
     */
    @Override
    public int delete(
                @NonNull
                Uri uri,
                @Nullable
                String selection,
                @Nullable
                String[] selectionArgs
    ) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(
                @NonNull
                Uri uri
    ) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(
                @NonNull
                Uri uri,
                @Nullable
                ContentValues values
    ) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(
                @NonNull
                Uri uri,
                @Nullable
                String[] projection,
                @Nullable
                String selection,
                @Nullable
                String[] selectionArgs,
                @Nullable
                String sortOrder
    ) {
        return null;
    }

    @Override
    public int update(
                @NonNull
                Uri uri,
                @Nullable
                ContentValues values,
                @Nullable
                String selection,
                @Nullable
                String[] selectionArgs
    ) {
        return 0;
    }

    /**
     * The SdkInitTask callback invokes this. It dereferences EventTracker.config, which
     * initStatisticSDK assigns inside its one-time block.
     */
    private static void storeFirstInstall(long firstInstall) {
        SPUtils.put("first_install", firstInstall);
        EventTracker.config.firstInstallTime = firstInstall;
    }

}
