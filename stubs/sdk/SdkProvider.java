// Stand-in for the PubMatic SDK's instance provider under a second name: device info and settings of common.DeviceInfo.
package sdk;

import android.content.Context;

import common.DeviceInfo;
import model.DeviceInfoProvider;

public class SdkProvider {
    public interface Config {
        Object getSetting();
    }

    public static DeviceInfoProvider getDeviceInfo(Context context) {
        return DeviceInfo.getDeviceInfoProvider(context);
    }

    public static Config getSdkConfig() {
        return () -> DeviceInfo.getInstance().getSdkConfig();
    }
}
