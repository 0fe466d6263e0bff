// Stand-in for the PubMatic SDK's MRAID bridge of one web view (obfuscated name): its state and its error events to the creative.
package com.pubmatic.sdk.webrendering.mraid;

import org.json.JSONObject;

import webview.AdWebView;

public class c_2 {
    public final AdWebView a;
    public a_2 d = a_2.DEFAULT;
    public Object e;

    public c_2(AdWebView webView) {
        a = webView;
    }

    /** Fires the MRAID error event for a command in the creative. */
    public void c(String message, String command) {
        a.evaluateJavascript("mraid.fireErrorEvent(" + JSONObject.quote(message) + "," + JSONObject.quote(command) + ");", null);
    }
}
