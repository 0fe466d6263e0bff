/*
 * Keeps the current purchase config and IapLifecycle in one process-wide object. reportResult
 * forwards a result code and two optional string resource ids to the lifecycle it is given, not to
 * the stored one.
 */
package holder

import androidx.annotation.StringRes
import billing.IapConfig
import com.lambda.common.iap.core.IapLifecycle

/** The purchase config and the IapLifecycle in use, shared with WebViewActivity and ApiClient. */
object BillingHolder {
    lateinit var config: IapConfig

    @JvmField
    var lifecycle: IapLifecycle? = null

    fun reportResult(lifecycle: IapLifecycle, code: Int, @StringRes titleResId: Int = 0, @StringRes contentResId: Int = 0) {
        lifecycle.onIapResult(code, titleResId, contentResId)
    }
}
