// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging) under the
// names the code uses: c() is getInstance and j the task that yields the topic subscriber.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public final Task<TopicsSubscriber> j = Tasks.forResult(new TopicsSubscriber());

    public static FirebaseMessaging c() {
        return INSTANCE;
    }
}
