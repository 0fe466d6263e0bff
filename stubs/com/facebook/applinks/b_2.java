// Stand-in for the Facebook SDK's AppLinkData (com.facebook.android:facebook-applinks) under its
// obfuscated name: c(Context, a_2) is fetchDeferredAppLinkData, a the target Uri, a_2 the
// CompletionHandler. With no Facebook server here no install has a deferred link, so the handler
// hears null on a background thread, as the SDK reports "no link".
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class b_2 {

    public Uri a;

    public interface a_2 {
        void a(b_2 appLinkData);
    }

    public static void c(Context context, a_2 handler) {
        new Thread(() -> handler.a(null), "AppLinkData").start();
    }
}
