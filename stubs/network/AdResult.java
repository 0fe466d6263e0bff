// Stand-in for the PubMatic SDK's video ad result type.
package network;

public interface AdResult {
}
