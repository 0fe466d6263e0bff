/*
 * The key argument is written rather than entry.getKey(), so a caller can pass a reworded key
 * while still taking the entry's value.
 */
package app.events;

import java.util.Map;

/** Appends an entry's key and the separator, and returns the entry's value to append next. */
public final class AppendKey {
	public static Object to(StringBuilder sb, String key, String separator, Map.Entry entry) {
		sb.append(key).append(separator);
		return entry.getValue();
	}
}
