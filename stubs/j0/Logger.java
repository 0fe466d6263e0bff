// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// a logger with its tag.
package j0;

public class Logger {

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }
}
