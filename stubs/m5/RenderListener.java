// Stand-in for the PubMatic SDK's HTML renderer listener: told when the creative unloads itself.
package m5;

public interface RenderListener {
    void onUnload();
}
