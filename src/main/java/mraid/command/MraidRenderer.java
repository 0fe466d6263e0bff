/*
 * Launches each URL the creative asks to open through a new-task VIEW intent and then tells
 * rendererListener, if one is set, that an outside app was opened. The listener and measurement
 * fields are public and are assigned by callers.
 */
package mraid.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import m5.RenderListener;
import measurement.MeasurementProvider;
import renderer.RendererListener;

/**
 * The MRAID HTML renderer as its controller's listener: opens the creative's URLs in the
 * browser and passes unload to its render listener; its viewability session learns of the close
 * button.
 */
public class MraidRenderer implements MraidControllerListener {

    public RendererListener rendererListener;

    public MeasurementProvider measurementProvider;

    public final Context context;

    public RenderListener renderListener;

    public MraidRenderer(Context context) {
        this.context = context;
    }

    public void openUrl(String url) {
        // FLAG_ACTIVITY_NEW_TASK is needed whenever context is not an activity, such as the
        // application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (rendererListener != null) {
            rendererListener.onExternalAppOpened();
        }
    }
}
