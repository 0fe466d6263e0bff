// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// the default event callback, which ignores the event.
package q2;

import m3.Listeners;

public class Callbacks {

    public static final Listeners.Callback<Object> defaultCallback = event -> {
    };
}
