/*
 * Forwards IPlatfrom callbacks into Cocos JavaScript. Each call switches to the GL thread and
 * builds a call to a function on window["UMNativeSdk"] whose name is the placement, passing the
 * strings as quoted arguments.
 */
package com.torvotia.general;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Platform implements IPlatfrom {

    @Override
    public void callback(String placement,String log) {
        // Assumes SDKWrapper's context is a Cocos2dxActivity; any other context makes this cast
        // throw ClassCastException.
        Cocos2dxActivity cocos2dxActivity = (Cocos2dxActivity) SDKWrapper.getInstance().getContext();
        cocos2dxActivity.runOnGLThread(() -> sendToJs(placement,log));
    }

    @Override
    public void callback(String placement,String log,String extroLog) {
        Cocos2dxActivity cocos2dxActivity = (Cocos2dxActivity) SDKWrapper.getInstance().getContext();
        cocos2dxActivity.runOnGLThread(() -> sendToJsWithExtra(placement,log,extroLog));
    }

    private static void sendToJsWithExtra(String placement,String code,String type) {
        // Example: placement p with "1" and "x" builds window["UMNativeSdk"].p("1","x" );.
        final String jsCallStr = "window[\"UMNativeSdk\"]." + placement + "(\"" + code + "\",\"" + type + "\" );";
        Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
    }

    private static void sendToJs(String placement,String type) {
        final String jsCallStr = "window[\"UMNativeSdk\"]." + placement + "(\"" + type + "\");";
        Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
    }
}
