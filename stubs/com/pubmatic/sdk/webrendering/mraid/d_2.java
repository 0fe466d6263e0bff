// Stand-in for the PubMatic SDK's video player listener (obfuscated name) that the MRAID controller registers.
package com.pubmatic.sdk.webrendering.mraid;

public class d_2 {
    public final g_2 a;

    public d_2(g_2 controller) {
        a = controller;
    }
}
