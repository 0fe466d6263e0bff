/*
 * Failed events live as one JSON array string under "pending_events" in PrefsStore. Saving parses
 * the stored array, appends the new events and writes it back; loading parses it and removes the
 * key. Both methods lock the class, so a save can't interleave with a load between its read and
 * its write.
 */
package app.events;

import app.stats.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The events whose POST failed, kept in the stats preferences until the next flush sends them.
 */
public final class PendingEventStore {
	private static final String KEY = "pending_events";

	/** Returns the kept events and forgets them, or null when there are none. */
	public static synchronized List<AnalyticsEvent> loadPendingEvents() {
		String saved = PrefsStore.getString(KEY, null);
		if (saved == null) {
			return null;
		}
		PrefsStore.prefs.edit().remove(KEY).apply();
		List<AnalyticsEvent> events = new ArrayList<>();
		// A parse error stops the loop; the events read before it are still returned, and the list
		// is empty rather than null.
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				events.add(new AnalyticsEvent(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return events;
	}

	/** Adds the events to those already kept. */
	public static synchronized void savePendingEvents(List<AnalyticsEvent> events) {
		try {
			// Starts from the stored array, or "[]" when none is kept, e.g. two kept events plus
			// three new ones store five.
			JSONArray array = new JSONArray(PrefsStore.getString(KEY, "[]"));
			for (AnalyticsEvent event : events) {
				array.put(event.toJson());
			}
			PrefsStore.putValue(KEY, array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
