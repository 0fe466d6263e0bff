/*
 * Reports display size in pixels from the default display. Each method returns -1 when the window
 * service is unavailable. The App variants use getSize, the area available to the app, which
 * excludes system decorations such as the navigation bar. The plain variants use getRealSize, the
 * full physical display. Height and width are read the same way from y and x.
 */
package com.torvotia.general.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {
    public static int getAppScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // -1 signals that no WindowManager was obtained, so callers must check before using the
        // result as a size.
        if (manager == null) {
            return -1;
        }
        Point point = new Point();
        // getSize can be smaller than the real size when system bars take space.
        manager.getDefaultDisplay().getSize(point);
        return point.y;
    }
    
    public static int getAppScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return -1;
        }
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        return point.x;
    }
    
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return -1;
        }
        Point point = new Point();
        // getRealSize includes the area under system decorations.
        manager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }
    
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return -1;
        }
        Point point = new Point();
        manager.getDefaultDisplay().getRealSize(point);
        return point.x;
    }
}
