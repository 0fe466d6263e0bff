// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher.
package j0;

public interface Transformer {
    Object apply(Object o);
}
