package app.events;

/** Appends three strings (EventHttpSender's string building). */
public final class AppendThree {
	public static void to(StringBuilder sb, String s1, String s2, String s3) {
		sb.append(s1).append(s2).append(s3);
	}
}
