// Stand-in for the PubMatic SDK's renderer listener: told when the ad opened another app.
package renderer;

public interface RendererListener {
    void onExternalAppOpened();
}
