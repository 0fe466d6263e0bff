/*
 * Opens HTTP(S) connections through HttpURLConnection with 60-second connect and read timeouts and
 * wraps the status, message and body stream in a Response. For https URLs it installs
 * SSLSocketClient's socket factory and hostname verifier. The body stream is left open for the
 * caller to read and close.
 */
package com.torvotia.general.net;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class Request {

    private HttpURLConnection createConnection(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setRequestMethod(method);
        // Exact, case-sensitive match; only POST enables output, so get never writes a body.
        if (method.equals("POST")) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
        }
        // A prefix check on the raw string; the cast holds because an https URL opens an
        // HttpsURLConnection.
        if (url.startsWith("https")) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(SSLSocketClient.getSSLSocketFactory());
            httpsConn.setHostnameVerifier(SSLSocketClient.getHostnameVerifier());
        }
        return conn;
    }

    /**
     * The only way to obtain a Request, since the constructor is private; instances hold no state.
     */
    public static Request newInstance() {
        return new Request();
    }

    public Response get(String url) throws Exception {
        HttpURLConnection conn = createConnection(url, "GET");
        conn.connect();
        // getInputStream throws for status codes of 400 and above, so such responses surface as
        // exceptions instead of a Response.
        return new Response(conn.getResponseCode(), conn.getResponseMessage(), conn.getInputStream());
    }

    public Response post(String url, String data) throws Exception {
        HttpURLConnection conn = createConnection(url, "POST");
        conn.connect();
        if (data != null) {
            // The body is written after connect and closed before the status is read, which ends
            // the request body; null data sends a POST with no body.
            try (DataOutputStream dos = new DataOutputStream(conn.getOutputStream())) {
                dos.write(data.getBytes(StandardCharsets.UTF_8));
                dos.flush();
            }
        }
        return new Response(conn.getResponseCode(), conn.getResponseMessage(), conn.getInputStream());
    }

    private Request() {
    }
}
