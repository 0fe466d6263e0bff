// Stand-in for the PubMatic SDK's skip alert renderer under its instantiator name: the same as skip.SkipAlertRenderer.
package skipalert;

import android.content.Context;

import renderer.AdRenderer;

public class SkipAlertRenderer extends skip.SkipAlertRenderer implements AdRenderer {
    public SkipAlertRenderer(Context context, int skipOffset, SkipAlertConfig skipAlert) {
        super(context, skipOffset, skipAlert);
    }
}
