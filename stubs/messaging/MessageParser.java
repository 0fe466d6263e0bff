// Stand-in for Firebase Messaging's NotificationParams (com.google.firebase:firebase-messaging), under the
// name the project uses: reads the notification fields of a message's data.
package messaging;

import android.os.Bundle;

public class MessageParser {
    public static final String KEY_ENABLED = "gcm.n.e";
    public static final String KEY_TITLE = "gcm.n.title";
    public static final String KEY_BODY = "gcm.n.body";
    public static final String KEY_IMAGE = "gcm.n.image";

    private final Bundle data;

    public MessageParser(Bundle data) {
        this.data = data;
    }

    /** True when the data carries a notification. */
    public static boolean isParsable(Bundle data) {
        // Firebase also accepts the older gcm.notification. prefix; this stub reads gcm.n. keys
        // only.
        return data != null && "1".equals(data.getString(KEY_ENABLED));
    }

    public String getString(String key) {
        return data.getString(key);
    }
}
