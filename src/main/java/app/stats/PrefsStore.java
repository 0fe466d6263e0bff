/*
 * Static wrapper around a private SharedPreferences file named "StatisticSDK", opened once when
 * the class initializes. EventTracker.appContext must be set before the first use of this class.
 * putValue writes one value through its own editor and applies it asynchronously.
 */
package app.stats;

import android.content.Context;
import android.content.SharedPreferences;

import app.events.EventTracker;

public class PrefsStore {
    public static final SharedPreferences prefs;

    static {
        prefs = EventTracker.appContext.getSharedPreferences("StatisticSDK", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public static void putValue(String key, Object val) {
        SharedPreferences.Editor editor = prefs.edit();
        putInEditor(editor, key, val);
        editor.apply();
    }

    /**
     * Only Integer, Long, Float, String and Boolean are written; null, Double and other types
     * leave the editor unchanged without any error.
     */
    public static void putInEditor(SharedPreferences.Editor editor, String key, Object val) {
        if (val instanceof Integer) {
            editor.putInt(key, (int) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (long) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (float) val);
        } else if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (boolean) val);
        }
    }

}
