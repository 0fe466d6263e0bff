package app.events;

/** The object EventTracker checks is in place before it takes an event. */
public final class TrackerGuard {
}
