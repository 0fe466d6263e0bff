// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// the JSON reading options.
package f3;

public class Options {
}
