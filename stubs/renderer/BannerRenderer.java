// Stand-in for the PubMatic SDK's banner renderer type.
package renderer;

public interface BannerRenderer {
}
