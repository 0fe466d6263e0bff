/*
 * One shared AtomicBoolean, false at class load; its atomic updates let only one caller win a
 * false-to-true change.
 */
package activationcore;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackRegistry {
	public static final AtomicBoolean registered = new AtomicBoolean();
}
