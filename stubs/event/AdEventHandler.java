// Stand-in for the PubMatic SDK's ad event handler type.
package event;

public interface AdEventHandler {
}
