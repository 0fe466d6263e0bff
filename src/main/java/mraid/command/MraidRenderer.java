package mraid.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import m5.RenderListener;

/**
 * The MRAID HTML renderer as its controller's listener: opens the creative's URLs in the
 * browser and passes unload to its render listener.
 */
public class MraidRenderer extends LogUtils2 {

    public final Context context;

    public RenderListener renderListener;

    public MraidRenderer(Context context) {
        this.context = context;
    }

    public void openUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (rendererListener != null) {
            rendererListener.onExternalAppOpened();
        }
    }
}
