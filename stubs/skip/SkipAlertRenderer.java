// Stand-in for the PubMatic SDK's rewarded renderer that wraps a video renderer with a skip alert.
package skip;

import android.content.Context;

import render.AdRenderer;
import render.RenderErrorCallback;

public class SkipAlertRenderer implements AdRenderer {
    public final Context context;
    public final int skipOffset;
    public final SkipAlertConfig skipAlert;
    public RenderErrorCallback callback;
    public Object bid;
    public Object adRenderer;

    public SkipAlertRenderer(Context context, int skipOffset, SkipAlertConfig skipAlert) {
        this.context = context;
        this.skipOffset = skipOffset;
        this.skipAlert = skipAlert;
    }
}
