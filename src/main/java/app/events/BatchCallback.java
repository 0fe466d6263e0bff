/*
 * Keeps the list by reference, not a copy, so later changes to that list show through; type is
 * stored exactly as given.
 */
package app.events;

import app.analytics.EventSender;

import java.util.List;

/**
 * The batch handed to the sender with its kind; the sender keeps the events when the POST fails.
 */
public final class BatchCallback implements EventSender.Callback {
	public final List<AnalyticsEvent> events;
	public final int type;

	public BatchCallback(List<AnalyticsEvent> events, int type) {
		this.events = events;
		this.type = type;
	}
}
