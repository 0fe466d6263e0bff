/*
 * Static hub for event batching. addEvent hands each event to a single-thread scheduled executor,
 * where EventDispatchTask buffers it in eventQueue. flushEvents merges in events that
 * PendingEventStore kept from failed sends, drains the buffer and passes it to sendEvents.
 * sendEvents posts through EventHttpSender with a BatchCallback, so a failed batch can be stored
 * again.
 */
package app.events;

import app.analytics.EventSender;
import app.common.EventBuffer;
import com.torvotia.general.utils.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * 数据上报模块
 */
public class EventDispatcher {
	public static ScheduledFuture flushTask;
	public static UUID sessionId;
	public static final Integer eventThreshold = 100;
	public static volatile EventBuffer eventQueue = new EventBuffer(4);
	public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	public static final EventSender sender = new EventHttpSender();

	public static void addEvent(AnalyticsEvent appEvent) {
		LogUtils.d("add appEvent: " + appEvent);
		executor.execute(new EventDispatchTask(appEvent, 0));
	}

	public static void flushEvents(FlushReason reason) {
		// Earlier failed batches are retried by joining this flush.
		List<AnalyticsEvent> pending = PendingEventStore.loadPendingEvents();
		if (pending != null) {
			EventBuffer queue = eventQueue;
			synchronized (queue) {
				queue.items.addAll(pending);
			}
		}

		sendEvents(reason, eventQueue.takeAll());
	}

	public static void sendEvents(FlushReason reason, List<AnalyticsEvent> events) {
		LogUtils.d(String.format(Locale.ENGLISH, "Flushing %d events due to %s.", events.size(), reason));
		// Throws NullPointerException if EventTracker.config is unset, because the sender reads
		// it.
		Objects.requireNonNull(EventTracker.config);
		sender.postEvents(events, new BatchCallback(events, 0));
	}
}
