// Stand-in for the PubMatic SDK's MRAID controller (obfuscated name): its state, listeners and the events it fires to the creative.
package com.pubmatic.sdk.webrendering.mraid;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

import mraid.command.MraidContext;
import mraid.command.MraidControllerListener;
import mraid.command.StorePictureListener;
import network.NetworkHandler;
import webview.AdWebView;

public class g_2 implements MraidContext {
    /** The ad's own bridge, and the one on screen. */
    public c_2 a, c;
    /** Placement type: "inline" or "interstitial". */
    public final String b_4;
    public d_2 d;
    public MraidControllerListener e;
    public b_2.a_2 f;
    public ViewTreeObserver.OnScrollChangedListener g;
    public ViewGroup h;
    public h_2 i;
    /** Viewable listener set; two-part expand. */
    public boolean k, m;
    public Map<String, String> l = new HashMap<>();
    /** Default width and height. */
    public int n, o;
    public final Context q;
    public NetworkHandler r;
    public StorePictureListener s;

    public g_2(Context context, String placementType, c_2 bridge) {
        q = context;
        b_4 = placementType;
        a = c = bridge;
        bridge.e = this;
    }

    /** Close: back to the default state. */
    public void a() {
        c = a;
        a.d = a_2.DEFAULT;
        c(a, false);
    }

    public void b(AdWebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /** Fires the bridge's state to its creative, and the ready event when asked. */
    public void c(c_2 bridge, boolean ready) {
        bridge.a.evaluateJavascript("mraid.fireStateChangeEvent('" + bridge.d.c + "');" + (ready ? "mraid.fireReadyEvent();" : ""), null);
    }

    public void d(c_2 bridge, boolean twoPart, boolean ready) {
        bridge.d = a.d;
    }

    /** Expand: the bridge goes on screen in the expanded state. */
    public void f(AdWebView webView, c_2 bridge) {
        bridge.d = a_2.EXPANDED;
        c = bridge;
        c(bridge, false);
    }

    public void g(boolean force) {
        c.a.evaluateJavascript("mraid.fireExposureChangeEvent(" + (c.a.isShown() ? 100 : 0) + ");", null);
    }

    /** The user gesture is used up. */
    public void k() {
        if (d != null) {
            d.a = false;
        }
    }

    /** The ad leaves its default state. */
    public void m() {
    }

    public void n() {
        b_2.a().a.remove(f);
    }

    public void o() {
        a.a.getViewTreeObserver().removeOnScrollChangedListener(g);
    }

    public void p() {
        AudioManager audio = (AudioManager) q.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = max == 0 ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
        c.a.evaluateJavascript("mraid.fireAudioVolumeChangeEvent(" + volume + ");", null);
    }

    /** Touch listener of a two-part expand view: a records a touch. */
    public static class d_2 implements View.OnTouchListener {
        public boolean a;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            a = true;
            return false;
        }
    }
}
