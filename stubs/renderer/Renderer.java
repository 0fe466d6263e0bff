// Stand-in for the PubMatic SDK's creative renderer type.
package renderer;

public interface Renderer {
}
