/*
 * Why a batch is sent. sendEvents uses it only in its log message.
 */
package app.events;

public enum FlushReason {
	EXPLICIT,
	TIMER,
	SESSION_CHANGE,
	EVENT_THRESHOLD,
	IMMEDIATELY,
}
