/*
 * Session record written to prefs. The boolean constructor starts a new session with a random id
 * and the current time. persist writes the id, resume flag, start time and end time through a
 * single editor. persist requires sessionId to be set, which the no-argument constructor does not
 * do.
 */
package app.events;

import android.content.SharedPreferences;

import app.stats.PrefsStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class SessionInfo {
	public long lastSessionEndTime;
	public UUID sessionId;
	public boolean resumedFromBackground;
	public long lastSessionStartTime;

	public SessionInfo() {
	}

	public void persist() {
		Map infoMap = new HashMap();
		infoMap.put("session_id", this.sessionId.toString());
		infoMap.put("is_resume_from_background", this.resumedFromBackground);
		infoMap.put("last_session_info_start_time", this.lastSessionStartTime);
		infoMap.put("last_session_info_end_time", this.lastSessionEndTime);
		SharedPreferences.Editor edit = PrefsStore.prefs.edit();
		Iterator iterator = infoMap.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			PrefsStore.putInEditor(edit, (String) entry.getKey(), entry.getValue());
		}

		// apply updates the in-memory prefs at once and writes to disk in the background.
		edit.apply();
	}

	public SessionInfo(boolean isResumed) {
		this.sessionId = UUID.randomUUID();
		this.resumedFromBackground = isResumed;
		this.lastSessionStartTime = System.currentTimeMillis();
	}
}
