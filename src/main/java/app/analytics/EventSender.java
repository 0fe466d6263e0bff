/*
 * Implementations receive the batch with a Callback that declares no methods, so a sender must
 * know its concrete type, such as BatchCallback, to read it.
 */
package app.analytics;

import app.events.AnalyticsEvent;

import java.util.List;

/**
 * Sends a batch of events; the callback carries the batch for the case it is not accepted.
 */
public interface EventSender {
	void postEvents(List<AnalyticsEvent> events, Callback callback);

	interface Callback {
	}
}
