/*
 * Holds one process-wide AtomicBoolean that callers can check and set without a lock.
 */
package events;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EventFlags {
	public static final AtomicBoolean callbacksRegistered = new AtomicBoolean();
}
