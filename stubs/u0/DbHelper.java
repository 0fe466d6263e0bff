// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// its row mapper interface and its logger.
package u0;

import j0.Logger;

public class DbHelper {

    public static final Logger LOGGER = new Logger("DbHelper");

    public interface Mapper {
        Object apply(Object o);
    }
}
