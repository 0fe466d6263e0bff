/*
 * volatile, so AnalyticsEvent on any thread sees the latest session; null before the first one.
 */
package app.events;

/**
 * The session the app is in, set by the activity callbacks.
 */
public final class SessionManager {
	public static volatile SessionInfo currentSession;
}
