// Stand-in for an obfuscated class inside AppLovin's SDK that DeferredAdCall's kind 5 runs: its
// static c(a_2, long) hands the delay to the instance.
package com.applovin.exoplayer2.b.g_2;

public class a_2 {

    public long delay;

    public static void c(a_2 target, long delay) {
        target.delay = delay;
    }
}
