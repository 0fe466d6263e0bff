/*
 * Plain holder for one app event. Each construction draws a fresh random eventId and stamps
 * timestamp with the current wall-clock milliseconds. The three-argument form leaves sessionId,
 * tag and extra null.
 */
package app.events;

import java.util.UUID;

public class AppEvent {
	public UUID eventId;
	public String name;
	public String category;
	public String label;
	public long timestamp;
	public UUID sessionId;
	public String tag;
	public String extra;

	public AppEvent(String name, String category, String label) {
		this.eventId = UUID.randomUUID();
		this.name = name;
		this.category = category;
		this.label = label;
		this.timestamp = System.currentTimeMillis();
	}

	public AppEvent(String name, String category, String label, UUID sessionId, String tag, String extra) {
		this.eventId = UUID.randomUUID();
		this.name = name;
		this.category = category;
		this.label = label;
		this.timestamp = System.currentTimeMillis();
		this.sessionId = sessionId;
		this.tag = tag;
		this.extra = extra;
	}
}
