/*
 * Chains the append calls on the given builder, which is changed in place; nothing is returned.
 */
package app.events;

/** Appends three or four strings (EventHttpSender's string building). */
public final class Append {
	public static void to(StringBuilder sb, String s1, String s2, String s3) {
		sb.append(s1).append(s2).append(s3);
	}

	public static void to(StringBuilder sb, String s1, String s2, String s3, String s4) {
		sb.append(s1).append(s2).append(s3).append(s4);
	}
}
