/*
 * Wraps a SharedPreferences file taken from AppUtils.getApp, so Utils must be initialised first.
 * Every of or get call builds a new wrapper, and writes use apply, which returns before the data
 * reaches disk. The companion get is an operator, so SpCache[name, mode] picks a file and mode.
 */
package cache

import android.content.Context
import android.content.SharedPreferences
import com.lambda.common.utils.utilcode.util.AppUtils
import com.lambda.common.utils.utilcode.util.StringUtils

/** One named SharedPreferences file; a blank name means the default file "spUtils". */
class SpCache private constructor(val prefs: SharedPreferences) {

    /**
     * A missing key reads as "", never null.
     */
    fun get(key: String): String = prefs.getString(key, "").orEmpty()

    fun get(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()

    companion object {
        fun of(name: String): SpCache = get(name, Context.MODE_PRIVATE)

        operator fun get(name: String, mode: Int): SpCache =
            SpCache(AppUtils.getApp().getSharedPreferences(if (StringUtils.isSpace(name)) "spUtils" else name, mode))
    }
}
