package activationcore;

import events.ActivityEventCallbacks;

/** The activation block's activity callbacks: the same session keeping as the statistics block's. */
public final class ActivityCallbacks extends ActivityEventCallbacks {
}
