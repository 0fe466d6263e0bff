// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// a report record and the charset its texts use.
package x2;

import java.nio.charset.Charset;

public abstract class Record {

    public static final Charset CHARSET = Charset.forName("UTF-8");
}
