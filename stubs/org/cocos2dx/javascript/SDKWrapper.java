// Stand-in for the Cocos2d-x game's SDKWrapper: it holds the game activity that created it.
package org.cocos2dx.javascript;

import android.content.Context;

public class SDKWrapper {

    private static final SDKWrapper INSTANCE = new SDKWrapper();

    private Context context;

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
