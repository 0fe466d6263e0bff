package androidx.concurrent.futures;

/** Appends three strings (EventHttpSender's string building). */
public final class c_2 {
	public static void a(StringBuilder sb, String s1, String s2, String s3) {
		sb.append(s1).append(s2).append(s3);
	}
}
