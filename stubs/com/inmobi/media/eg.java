// Stand-in for an obfuscated InMobi class: b(View, Object) is its impression hand-off, which has
// nothing to report to here.
package com.inmobi.media;

import android.view.View;

public class eg {

    public static void b(View view, Object data) {
    }
}
