// Stand-in for the Cocos2d-x JavaScript bridge: instead of running the line in the game's script
// engine, it prints it to standard output, as what the game's script receives.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        // Cocos2d-x queues this on its GL render thread, not on an executor.
        System.out.println(script);
    }
}
