/*
 * Passes priority, tag and message straight to Log.println, with no level filtering of its own.
 */
package com.lambda.common.utils.utilcode.util

import android.util.Log

object LogUtils {

    /** type is the android.util.Log priority: 3 debug, 6 error. */
    @JvmStatic
    fun log(type: Int, tag: String, msg: String) {
        Log.println(type, tag, msg)
    }
}
