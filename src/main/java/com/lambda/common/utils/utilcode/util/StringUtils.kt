/*
 * A single blank-string check; isBlank treats spaces, tabs and newlines alike.
 */
package com.lambda.common.utils.utilcode.util

object StringUtils {

    /** True for null, empty or only whitespace. */
    @JvmStatic
    fun isSpace(s: String?): Boolean = s == null || s.isBlank()
}
