/*
 * One process-wide AtomicBoolean, false at class load and shared by every caller.
 */
package activation;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActivationSDK {
	public static final AtomicBoolean initialized = new AtomicBoolean();
}
