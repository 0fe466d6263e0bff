/*
 * onActivityStarted raises the started count and onActivityStopped lowers it. Lifecycle callbacks
 * arrive on the main thread, so the plain int needs no lock. A lastSessionEndTime of 0 marks a
 * session as open. onActivityResumed replaces a missing or ended session with a new SessionInfo,
 * passing true when one existed, and persists it.
 */
package events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.events.SessionInfo;
import app.events.SessionManager;

/**
 * Keeps SessionManager.currentSession: a session starts with the first activity resumed and ends
 * when the last activity stops; resuming after that starts a new one, marked as from background.
 */
public class ActivityEventCallbacks implements Application.ActivityLifecycleCallbacks {
	private int started;

	@Override
	public void onActivityResumed(Activity activity) {
		SessionInfo session = SessionManager.currentSession;
		if (session == null || session.lastSessionEndTime != 0L) {
			session = new SessionInfo(session != null);
			SessionManager.currentSession = session;
			session.persist();
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		SessionInfo session = SessionManager.currentSession;
		// The end-time check keeps a later stop at zero or below from overwriting the first end
		// time. For example, with two activities the stops take the count from 2 to 1 to 0, and
		// only the second stop sets the time.
		if (--started <= 0 && session != null && session.lastSessionEndTime == 0L) {
			session.lastSessionEndTime = System.currentTimeMillis();
			session.persist();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
