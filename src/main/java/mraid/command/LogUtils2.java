package mraid.command;

import measurement.MeasurementProvider;
import renderer.RendererListener;

/**
 * The listener of an MRAID controller: the renderer's listener and the viewability session that
 * learns of the close button.
 */
public class LogUtils2 implements MraidControllerListener {

    public RendererListener rendererListener;

    public MeasurementProvider measurementProvider;
}
