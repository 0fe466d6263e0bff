// Stand-in for an obfuscated InMobi class: only its impression listener interface a_2.
package com.inmobi.media;

import android.view.View;

public class ei {

    public interface a_2 {
        void onImpressed(View view, Object data);
    }
}
