/*
 * Builds the TLS pieces that Request installs on https connections: a socket factory whose trust
 * manager defers to the platform's default X509 trust manager, and a hostname verifier that
 * applies the platform default check. getSSLSocketFactory creates a fresh SSLContext on each call
 * and obtains a new trust-manager wrapper from getTrustManager. Lookup failures are printed and
 * turned into null rather than thrown.
 */
package com.torvotia.general.net;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLSocketClient {
    /**
     * 获取SSLSocketFactory接口
     *
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // A new context on each call; if getInstance or init throws, the stack trace is
            // printed and the caller receives null.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{getTrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        //忽略该错误
        return null;
    }


    /**
     * 获取HostnameVerifier接口
     *
     * @return HostnameVerifier
     */
    public static HostnameVerifier getHostnameVerifier() {
        // Returns the shared kind-0 instance, whose verify calls back into verify below.
        return PermissiveHostnameVerifier.SYSTEM_DEFAULT;
    }

    public static X509TrustManager getTrustManager() {
        // Looked up once when the wrapper is created and then captured; if no system manager is
        // found, every check throws CertificateException.
        final X509TrustManager systemTrustManager = getSystemTrustManager();
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (systemTrustManager == null) {
                    throw new CertificateException("No system trust manager");
                }
                systemTrustManager.checkClientTrusted(chain, authType);
            }
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (systemTrustManager == null) {
                    throw new CertificateException("No system trust manager");
                }
                systemTrustManager.checkServerTrusted(chain, authType);
            }
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Returns an empty array, not null, when there is no system manager.
                return systemTrustManager != null ? systemTrustManager.getAcceptedIssuers() : new X509Certificate[0];
            }
        };
    }

    // 系统默认的证书校验
    private static X509TrustManager getSystemTrustManager() {
        try {
            // A null KeyStore initializes the factory with the platform's default trusted
            // certificates.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager is used; if there is none or the lookup throws, null is
            // returned and the wrapper rejects every chain.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按系统默认规则校验主机名
     *
     * @param hostname
     * @param sslSession
     * @return
     */
    public static boolean verify(String hostname, SSLSession sslSession) {
        return checkHostname(hostname, sslSession);
    }

    private static boolean checkHostname(String hostname, SSLSession sslSession) {
        // Fetches the default verifier on every call, so a replacement installed with
        // setDefaultHostnameVerifier also takes effect here.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
