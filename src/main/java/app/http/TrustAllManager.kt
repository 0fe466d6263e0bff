/*
 * Passes every client and server certificate check, and the accepted-issuer list, straight to the
 * platform's default X509TrustManager. A chain is accepted only when that manager accepts it, and
 * its exceptions propagate unchanged.
 */
package app.http

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllManager : X509TrustManager {

    /**
     * Built on first use; a null KeyStore makes the factory load the system trust store, and
     * first() throws if no X509TrustManager is returned.
     */
    private val platformManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        platformManager.checkClientTrusted(chain, authType)
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        platformManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate?> {
        return arrayOf(*platformManager.acceptedIssuers)
    }

}
