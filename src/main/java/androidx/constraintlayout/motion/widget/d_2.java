package androidx.constraintlayout.motion.widget;

/** Appends four strings (EventHttpSender's string building). */
public final class d_2 {
	public static void a(StringBuilder sb, String s1, String s2, String s3, String s4) {
		sb.append(s1).append(s2).append(s3).append(s4);
	}
}
