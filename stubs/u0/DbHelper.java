// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// its row mapper interface.
package u0;

public class DbHelper {

    public interface Mapper {
        Object apply(Object o);
    }
}
