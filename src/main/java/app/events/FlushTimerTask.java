/*
 * The one shared instance clears EventDispatcher.flushTask before calling flushEvents, so the
 * field is already null while the flush runs.
 */
package app.events;

/** The events timer: flushes with reason TIMER and lets the next event arm the timer again. */
public final class FlushTimerTask implements Runnable {
	public static final FlushTimerTask INSTANCE = new FlushTimerTask();

	@Override
	public void run() {
		EventDispatcher.flushTask = null;
		EventDispatcher.flushEvents(FlushReason.TIMER);
	}
}
