package g5;

import android.os.Bundle;

import app.events.EventTracker;

/** AppLogger's second sink: the events pipeline, batched. */
public final class d_2 {
	public static void a(String eventId, Bundle params) {
		EventTracker.trackEvent(eventId, params, false);
	}
}
