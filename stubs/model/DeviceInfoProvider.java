// Stand-in for the PubMatic SDK's device info: make, model, OS version, language and screen size, read again on refresh.
package model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfoProvider {
    private final Context context;
    public String make, model, osVersion, language;
    public int width, height;

    public DeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    public void refresh() {
        make = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        language = Locale.getDefault().getLanguage();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
