// Stand-in for the PubMatic SDK's close button click of a resized MRAID ad (obfuscated name).
package com.pubmatic.sdk.webrendering.mraid;

import android.view.View;

import webview.AdWebView;

public class i_2 implements View.OnClickListener {
    private final h_2 view;

    public i_2(h_2 view, AdWebView webView) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.f != null) {
            view.f.run();
        }
    }
}
