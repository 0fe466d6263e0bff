// Stand-in for the PubMatic SDK's ad renderer under its instantiator name: the same as render.AdRenderer.
package renderer;

public interface AdRenderer extends render.AdRenderer {
}
