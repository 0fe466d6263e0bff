/*
 * Shows a payment page from the url extra in a WebView and watches its navigations for callback
 * URLs on BillingHolder.config.hosts. A /transaction path closes the page; when the
 * transaction_state extra is true, it also starts a state check through BillingHolder.lifecycle
 * with the sku_type extra and the transaction_id parameter. A /transaction_fail path closes the
 * page and reports an error chosen by its code parameter. Pressing Back with no page history
 * reports -101, and onDestroy wipes the WebView's page, cache, cookies and storage.
 */
package com.lambda.common.iap.core

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvotia.general.R
import holder.BillingHolder

class WebViewActivity : Activity() {

    /**
     * Back first steps through the page history; only on the first page does it close the activity
     * and report -101, and only if a lifecycle is set.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
            BillingHolder.lifecycle?.apply {
                BillingHolder.reportResult(this, -101)
            }
        }
    }

    /**
     * Created lazily by the setContentView call in onCreate, after the activity context exists.
     */
    private val webView by lazy { WebView(this) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(webView)
        val url = intent.getStringExtra("url")
        val skuType = intent.getStringExtra("sku_type").orEmpty()
        // Without this extra, a successful /transaction callback only closes the page and starts
        // no state check.
        val transactionState = intent.getBooleanExtra("transaction_state", false)
        webView.settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            databaseEnabled = true
            allowContentAccess = true
            @Suppress("DEPRECATION")
            setAppCacheEnabled(true)
            savePassword = false
            saveFormData = false
            //自适应屏幕
            useWideViewPort = true
            loadWithOverviewMode = true
            // An https page loads no http content
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val requestUrl = request.url
                // Returning true from either branch keeps the WebView from loading the callback
                // URL; every other URL loads normally through super.
                if (requestUrl.host in BillingHolder.config.hosts && "/transaction" == requestUrl.path) {
                    val transactionId = requestUrl.getQueryParameter("transaction_id")
                    finish()
                    BillingHolder.lifecycle?.apply {
                        if (transactionState) {
                            // The retry counter is reset before each new state check starts.
                            transactionStateRetryCount = 0
                            transactionState(skuType, transactionId.orEmpty())
                        }
                    }
                    return true
                } else if (requestUrl.host in BillingHolder.config.hosts && "/transaction_fail" == requestUrl.path) {
                    val code = requestUrl.getQueryParameter("code")
                    finish()
                    BillingHolder.lifecycle?.apply {
                        // A missing or empty code reports -101, the same as pressing Back; "-2054"
                        // picks payment_func_error_transaction_duplicated, and any other code
                        // picks payment_func_error_transaction_invalid, both reported under -120.
                        if (code.isNullOrEmpty()) {
                            BillingHolder.reportResult(this, -101)
                        } else if ("-2054" == code) {
                            BillingHolder.reportResult(
                                this,
                                -120,
                                R.string.payment_func_fail,
                                R.string.payment_func_error_transaction_duplicated
                            )
                        } else {
                            BillingHolder.reportResult(
                                this,
                                -120,
                                R.string.payment_func_fail,
                                R.string.payment_func_error_transaction_invalid
                            )
                        }
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        // A missing url closes the activity at once without reporting any result.
        if (url != null) {
            webView.loadUrl(url)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.apply {
            // Loading an empty page first stops whatever page is running before its data is
            // cleared, and the view is detached from its parent before destroy.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            clearHistory();
            clearFormData();
            clearCache(true);
            if (parent != null) {
                (parent as ViewGroup).removeView(this);
            }
        }
        // CookieManager and WebStorage are process-wide, so this also clears the cookies and web
        // storage of every other WebView in the app.
        CookieManager.getInstance().apply {
            removeAllCookies(null)
            flush()
        }
        WebStorage.getInstance().deleteAllData()
        webView.destroy()
    }

}
