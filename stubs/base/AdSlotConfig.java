// Stand-in for the PubMatic SDK's ad slot description under its instantiator name: placement, click tracking and size.
package base;

public interface AdSlotConfig extends core.AdSlotConfig {
    String getPlacementId();

    boolean isAutoClickEnabled();

    int getWidth();

    int getHeight();
}
