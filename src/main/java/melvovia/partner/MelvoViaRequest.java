/*
 * Builds each top-level object of an OpenRTB request separately, and the caller combines them.
 * Impressions are copied from config.e and the user object from userInfoProvider, so the builders
 * never change their sources. Device and geo fields depend on optional providers that are set
 * after construction. Each buildSource call makes a new transaction id.
 */
package melvovia.partner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.openwrap.core.c_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import model.DeviceInfoProvider;

/**
 * Builds the parts of the OpenRTB 2.5 bid request that MelvoViaPartner posts: impressions, app,
 * device, source, user, regs and ext.
 */
public class MelvoViaRequest {

    @NonNull
    public final c_2 config;

    @NonNull
    public final String endpoint;

    @NonNull
    public final Context context;

    /**
     * Optional. When null, buildUser returns an empty object.
     */
    public JSONObject userInfoProvider;

    /**
     * Optional. When null, buildDevice sends only os and ua.
     */
    public DeviceInfoProvider deviceInfoProvider;

    /**
     * Optional. When null, buildDevice leaves geo out.
     */
    public Location geoProvider;

    public MelvoViaRequest(@NonNull c_2 config, @NonNull String endpoint, @NonNull Context context) {
        this.config = config;
        this.endpoint = endpoint;
        // Only the application context is stored, so an Activity passed in is not held by this
        // object.
        this.context = context.getApplicationContext();
    }

    /** The impressions asked for; secure when the endpoint is https. */
    public JSONArray buildImpressions() throws JSONException {
        JSONArray impressions = new JSONArray();
        for (JSONObject impression : config.e) {
            // Copied through toString, so adding "secure" leaves the config's own objects
            // untouched.
            JSONObject imp = new JSONObject(impression.toString());
            imp.put("secure", endpoint.startsWith("https") ? 1 : 0);
            impressions.put(imp);
        }
        return impressions;
    }

    public JSONObject buildApp(Object storeUrl) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("bundle", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("ver", info.versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
            // Without package info the version is left out.
        }
        // putOpt skips a null storeUrl, so the key is then absent.
        app.putOpt("storeurl", storeUrl);
        // The publisher object stays empty when config.a is null.
        app.put("publisher", new JSONObject().putOpt("id", config.a));
        return app;
    }

    public JSONObject buildDevice() throws JSONException {
        JSONObject device = new JSONObject();
        device.put("os", "Android");
        // Empty string when the http.agent property is unset.
        device.put("ua", System.getProperty("http.agent", ""));
        if (deviceInfoProvider != null) {
            device.put("make", deviceInfoProvider.make);
            device.put("model", deviceInfoProvider.model);
            device.put("osv", deviceInfoProvider.osVersion);
            device.put("language", deviceInfoProvider.language);
            device.put("w", deviceInfoProvider.width);
            device.put("h", deviceInfoProvider.height);
        }
        if (geoProvider != null) {
            device.put("geo", new JSONObject().put("lat", geoProvider.getLatitude())
                    .put("lon", geoProvider.getLongitude()).put("type", 1));
        }
        return device;
    }

    public JSONObject buildSource() throws JSONException {
        // Makes a fresh random UUID on each call, so two calls give two different transaction ids.
        return new JSONObject().put("tid", UUID.randomUUID().toString());
    }

    public JSONObject buildUser() throws JSONException {
        // Copies the provider object, so later edits to the result do not reach it.
        return userInfoProvider != null ? new JSONObject(userInfoProvider.toString()) : new JSONObject();
    }

    /** No regulation signal is known here, so regs stays empty and is left out. */
    public JSONObject buildRegs() {
        return new JSONObject();
    }

    public JSONObject buildExt() throws JSONException {
        return new JSONObject().put("wrapper", new JSONObject().put("profile", config.b));
    }
}
