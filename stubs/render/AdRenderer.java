// Stand-in for the PubMatic SDK's ad renderer type.
package render;

public interface AdRenderer {
}
