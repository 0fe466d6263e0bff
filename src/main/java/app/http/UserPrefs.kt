/*
 * Backs each setting with PreferenceDelegate under its own key, with an empty or false default;
 * did and uid are read-only from outside.
 */
package app.http

import com.lambda.common.http.PreferenceDelegate

object UserPrefs {

    private var mDid: String by PreferenceDelegate("did", "")
    val did get() = mDid

    private var mUid: String by PreferenceDelegate("uid", "")
    val uid get() = mUid

    var isLogin: Boolean by PreferenceDelegate("is_login", false)

    var referrer  : String by PreferenceDelegate("referrer", "")
    var dl        : String by PreferenceDelegate("dl", "")
    var lang      : String by PreferenceDelegate("lang", "")

}
