// Stand-in for the PubMatic SDK's resize container of an MRAID ad (obfuscated name): holds the web view and its close button.
package com.pubmatic.sdk.webrendering.mraid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import webview.AdWebView;

public class h_2 extends RelativeLayout implements View.OnTouchListener {
    public ViewGroup c;
    public Context d;
    public AdWebView e;
    public f_2 f;
    public ImageView g;
    public RelativeLayout h;
    public int i;
    public final ViewTreeObserver.OnGlobalLayoutListener k = () -> { };
    public Object l;

    public h_2(Context context) {
        super(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
