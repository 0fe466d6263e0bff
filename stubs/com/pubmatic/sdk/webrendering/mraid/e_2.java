// Stand-in for the PubMatic SDK's audio volume listener of an MRAID controller (obfuscated name).
package com.pubmatic.sdk.webrendering.mraid;

public class e_2 implements b_2.a_2 {
    private final g_2 controller;

    public e_2(g_2 controller) {
        this.controller = controller;
    }

    @Override
    public void a(int volumePercent) {
        controller.p();
    }
}
