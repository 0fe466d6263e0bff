/*
 * Runnable that EventDispatcher's single-thread executor runs to route one AnalyticsEvent. Type 0
 * adds the event to the shared eventQueue and then decides whether to flush at once or arm a
 * timer. Any other type sends the event alone, right away. The static sessionId and flushTask
 * fields it reads and writes are only touched from these tasks on that one thread.
 */
package app.events;

import app.common.EventBuffer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class EventDispatchTask implements Runnable {
	public final int taskType;
	public final AnalyticsEvent event;

	@Override
	public final void run() {
		switch (taskType) {
			// Any type other than 0 (trackEvent passes 1) skips the queue and sends a one-element
			// list.
			default:
				ArrayList<AnalyticsEvent> list = new ArrayList<>();
				list.add(event);
				EventDispatcher.sendEvents(FlushReason.IMMEDIATELY, list);
				break;
			case 0:
				// Latches the session of the first event queued since the last session-change
				// flush.
				if (EventDispatcher.sessionId == null) {
					EventDispatcher.sessionId = SessionManager.currentSession != null
							? SessionManager.currentSession.sessionId : null;
				}

				EventBuffer queue = EventDispatcher.eventQueue;
				synchronized (queue) {
					queue.items.add(event);
				}

				boolean flushed = false;
				// The size must exceed the threshold, so with 100 the 101st queued event triggers
				// the flush.
				if (EventDispatcher.eventQueue.size() > EventDispatcher.eventThreshold) {
					EventDispatcher.flushEvents(FlushReason.EVENT_THRESHOLD);
					flushed = true;
				} else {
					// The session is compared by reference, as it is handed out by SessionManager
					if (EventDispatcher.sessionId != null
							&& EventDispatcher.sessionId != (SessionManager.currentSession != null
									? SessionManager.currentSession.sessionId : null)) {
						EventDispatcher.flushEvents(FlushReason.SESSION_CHANGE);
						// The next event takes up the new session, so it does not flush again
						EventDispatcher.sessionId = null;
						flushed = true;
					}
				}

				// One 15-second timer is armed only when nothing flushed and no timer is already
				// set.
				if (!flushed && EventDispatcher.flushTask == null) {
					EventDispatcher.flushTask = EventDispatcher.executor.schedule(FlushTimerTask.INSTANCE, 15L, TimeUnit.SECONDS);
				}
				break;
		}
	}

	public EventDispatchTask(AnalyticsEvent event, int taskType) {
		this.taskType = taskType;
		this.event = event;
	}
}
