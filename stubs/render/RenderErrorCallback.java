// Stand-in for the PubMatic SDK's render callback: told when rendering fails.
package render;

import sdk.AdError;

public interface RenderErrorCallback {
    void onRenderFailed(AdError error);
}
