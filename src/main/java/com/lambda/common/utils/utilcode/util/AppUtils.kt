/*
 * The cast throws ClassCastException if Utils holds any kind of Context other than an Application.
 */
package com.lambda.common.utils.utilcode.util

import android.app.Application
import com.torvotia.general.utils.Utils

object AppUtils {

    /** The application that Utils.init was given. */
    @JvmStatic
    fun getApp(): Application = Utils.getContext() as Application
}
