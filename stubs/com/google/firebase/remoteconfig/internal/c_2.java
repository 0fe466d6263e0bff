// Stand-in for Firebase Remote Config's internal fetch handler under its obfuscated name; only its
// nested fetch response type a_2 is named (ad.dispatch.ActionDispatcher casts to it).
package com.google.firebase.remoteconfig.internal;

public class c_2 {

    /** A fetch response. */
    public static class a_2 {
    }
}
