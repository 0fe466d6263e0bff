/*
 * Hostname verifier chosen by an integer kind: kind 0 delegates to the platform default check
 * through SSLSocketClient, and any other kind returns true for every host and session.
 * SSLSocketClient hands out the SYSTEM_DEFAULT instance.
 */
package com.torvotia.general.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class PermissiveHostnameVerifier implements HostnameVerifier {

    public final int kind;
    private static final int KIND_SYSTEM_DEFAULT = 0;
    private static final int KIND_ACCEPT_ALL_SECOND = 1;
    private static final int KIND_ACCEPT_ALL_THIRD = 2;
    public static final PermissiveHostnameVerifier SYSTEM_DEFAULT = new PermissiveHostnameVerifier(KIND_SYSTEM_DEFAULT);
    public static final PermissiveHostnameVerifier ACCEPT_ALL_SECOND = new PermissiveHostnameVerifier(KIND_ACCEPT_ALL_SECOND);
    public static final PermissiveHostnameVerifier ACCEPT_ALL_THIRD = new PermissiveHostnameVerifier(KIND_ACCEPT_ALL_THIRD);

    public PermissiveHostnameVerifier(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        // Kinds 1 and 2 both take the default branch, so the two non-default instances behave
        // identically.
        switch (kind) {
            case KIND_SYSTEM_DEFAULT:
                return SSLSocketClient.verify(hostname, sslSession);
            default:
                return true;
        }
    }
}
