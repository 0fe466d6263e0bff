// Stand-in for the PubMatic SDK's ad slot description type.
package core;

public interface AdSlotConfig {
}
