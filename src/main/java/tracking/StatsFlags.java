/*
 * Holds one process-wide flag that starts false; AdShowTest resets it before each test.
 */
package tracking;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StatsFlags {
	public static final AtomicBoolean started = new AtomicBoolean();
}
