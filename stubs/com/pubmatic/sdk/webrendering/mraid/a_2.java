// Stand-in for the PubMatic SDK's MRAID view state (obfuscated name), with its MRAID name in c.
package com.pubmatic.sdk.webrendering.mraid;

public enum a_2 {
    DEFAULT("default"), EXPANDED("expanded"), RESIZED("resized");

    public final String c;

    a_2(String name) {
        c = name;
    }
}
