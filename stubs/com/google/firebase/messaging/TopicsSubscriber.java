// Stand-in for firebase-messaging's TopicsSubscriber: keeps the topics subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TopicsSubscriber {

    public final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public Task<Void> subscribeToTopic(String topic) {
        // Only records the topic; no server call is made, and the task completes at once.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
