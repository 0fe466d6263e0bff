/*
 * Static entry point that holds the app context and config read by the sender. trackEvent wraps a
 * named event and its Bundle in an AnalyticsEvent. It either queues the event for batching or,
 * with useWorkThread, schedules an immediate single-event send.
 */
package app.events;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsConfig;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据上报模块
 */
public class EventTracker {
	public static Context appContext;
	public static AnalyticsConfig config;
	public static final AtomicBoolean initialized = new AtomicBoolean();
	public static final TrackerGuard guard = new TrackerGuard();

	public static void trackEvent(@NonNull String eventName, Bundle params, boolean useWorkThread) {
		Objects.requireNonNull(guard);
		AnalyticsEvent event = new AnalyticsEvent(eventName, 2, params);
		if (useWorkThread) {
			EventDispatcher.executor.execute(new EventDispatchTask(event, 1));
		} else {
			EventDispatcher.addEvent(event);
		}
	}
}
