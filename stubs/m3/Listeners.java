// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// its event callback.
package m3;

public class Listeners {

    public interface Callback<T> {
        void onEvent(Event event);
    }
}
