/*
 * Acts once per arming. Whoever holds this client sets enabled, and the next finished page then
 * calls the controller's c with the bridge and true. enabled is cleared straight away, so later
 * page loads in the same view do nothing.
 */
package mraid.command;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pubmatic.sdk.webrendering.mraid.c_2;
import com.pubmatic.sdk.webrendering.mraid.g_2;

import webview.AdWebView;

/**
 * The web view client of a two-part expand: once its page has loaded, tells the page its state
 * and that MRAID is ready.
 */
public class TwoPartExpandClient extends WebViewClient {

    public final g_2 controller;
    public final c_2 bridge;
    public final AdWebView webView;
    public boolean enabled;

    public TwoPartExpandClient(g_2 controller, c_2 bridge, AdWebView webView) {
        this.controller = controller;
        this.bridge = bridge;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (enabled) {
            // Cleared before the call, so a reload or redirect cannot repeat it.
            enabled = false;
            controller.c(bridge, true);
        }
    }
}
