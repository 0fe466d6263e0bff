// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase:firebase-messaging), with the
// obfuscated members the project uses: c = the message's data, d = its notification, b_2 = Notification.
package com.google.firebase.messaging;

import android.os.Bundle;

import messaging.MessageParser;

public class RemoteMessage {
    public Bundle c;
    public b_2 d;

    public RemoteMessage(Bundle data) {
        // Leaves the notification part null, whereas the real message builds it from the data's
        // notification keys.
        this.c = data;
    }

    /** A message's notification part: a = title, b = body, c = image URL. */
    public static class b_2 {
        public final String a;
        public final String b;
        public final String c;

        public b_2(MessageParser params, Object unused) {
            this.a = params.getString(MessageParser.KEY_TITLE);
            this.b = params.getString(MessageParser.KEY_BODY);
            this.c = params.getString(MessageParser.KEY_IMAGE);
        }
    }
}
