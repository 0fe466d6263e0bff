/*
 * Static activation state: an atomic flag that starts false, a config, and a Context. SdkInitTask
 * and SharedPrefs read the Context, so it must be assigned before either runs.
 */
package activationcore;

import android.content.Context;

import activation.ActivationConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/** The activation block's state, the twin of EventTracker's. */
public final class ActivationCore {
	public static final AtomicBoolean started = new AtomicBoolean();
	public static Context context;
	public static ActivationConfig config;
}
