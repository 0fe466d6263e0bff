/*
 * size and takeAll lock on the buffer object itself, so an adder that also locks it can't slip an
 * event in between the copy and the clear and lose it. The capacity only sizes the first array.
 */
package app.common;

import app.events.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The events waiting for the next flush; callers lock the buffer while they add.
 */
public class EventBuffer {
	public final List<AnalyticsEvent> items;

	public EventBuffer(int capacity) {
		items = new ArrayList<>(capacity);
	}

	public synchronized int size() {
		return items.size();
	}

	/** Returns every waiting event and empties the buffer. */
	public synchronized List<AnalyticsEvent> takeAll() {
		List<AnalyticsEvent> all = new ArrayList<>(items);
		items.clear();
		return all;
	}
}
