// Stand-in for the PubMatic SDK's instance provider: user, location and device info, HTTP client, event handler and settings.
package common;

import android.content.Context;
import android.location.Location;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import event.AdEventHandler;
import model.DeviceInfoProvider;
import network.NetworkClient;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private static final NetworkClient HTTP_CLIENT = new NetworkClient();
    private static DeviceInfoProvider deviceInfo;
    /** OpenRTB user fields the app gave. */
    public static final JSONObject userInfo = new JSONObject();
    /** The location the app gave, if any. */
    public static Location location;

    public AdEventHandler eventHandler;
    public final Map<String, Object> sdkConfig = new HashMap<>();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public static JSONObject getUserInfoProvider(Context context) {
        return userInfo;
    }

    public static Location getGeoProvider(Context context) {
        return location;
    }

    public static synchronized DeviceInfoProvider getDeviceInfoProvider(Context context) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfoProvider(context);
        }
        return deviceInfo;
    }

    public static NetworkClient getHttpClient(Context context) {
        return HTTP_CLIENT;
    }

    public AdEventHandler getEventHandler() {
        return eventHandler;
    }

    public Object getSdkConfig() {
        return sdkConfig;
    }
}
