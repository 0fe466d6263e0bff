// Stand-in for the PubMatic SDK's partner metadata type and its listener.
package base;

public interface MetadataProvider {
    interface Listener {
    }
}
