// Stand-in for the PubMatic SDK's close listener of a resized MRAID ad (obfuscated name): closes through the controller.
package com.pubmatic.sdk.webrendering.mraid;

public class f_2 implements Runnable {
    private final g_2 controller;

    public f_2(g_2 controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.a();
    }
}
