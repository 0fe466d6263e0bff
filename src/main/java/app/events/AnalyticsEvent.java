/*
 * An event is built either from a Bundle when logged or from stored JSON when PendingEventStore
 * reads it back. toJson writes exactly the keys the JSON constructor reads. A round trip therefore
 * keeps the name, type, session id and parameters, and keeps the original timestamp rather than
 * the load time.
 */
package app.events;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: type 1 is a system event (AppInstall), 2 a custom one. It carries the time
 * and the session it was made in, and keeps its parameters as JSON so a batch that failed can be
 * stored and read back.
 */
public class AnalyticsEvent {
	public final String name;
	public final int type;
	public final long timestamp;
	public final String sessionId;
	public final JSONObject params;

	public AnalyticsEvent(String name, int type, Bundle params) {
		this.name = name;
		this.type = type;
		this.timestamp = System.currentTimeMillis();
		// The session is read once, at creation; with no current session the id is empty.
		SessionInfo session = SessionManager.currentSession;
		this.sessionId = session == null ? "" : session.sessionId.toString();
		this.params = new JSONObject();
		if (params != null) {
			for (String key : params.keySet()) {
				try {
					// Each value is converted with JSONObject.wrap; a key whose put throws is
					// logged and skipped while the other keys are kept.
					this.params.put(key, JSONObject.wrap(params.get(key)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	AnalyticsEvent(JSONObject json) throws JSONException {
		name = json.getString("event");
		type = json.getInt("type");
		timestamp = json.getLong("ets");
		// optString lets an event stored without "sid" load with an empty id, whereas a missing
		// event, type, ets or edata throws JSONException.
		sessionId = json.optString("sid");
		params = json.getJSONObject("edata");
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("event", name).put("type", type).put("ets", timestamp)
				.put("sid", sessionId).put("edata", params);
	}

	@Override
	public String toString() {
		return name + " " + params;
	}
}
