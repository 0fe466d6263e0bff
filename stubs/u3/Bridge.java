// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// its describing listener.
package u3;

public class Bridge {

    public interface Listener {
        String describe(Object o);
    }
}
