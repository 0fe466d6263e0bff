/*
 * As a SuccessContinuation, then runs only after the topics task succeeds, and the task it returns
 * becomes the chain's result. Any kind other than 2, not just 1, unsubscribes.
 */
package com.torvotia.general.service;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.TopicsSubscriber;

/**
 * The push topic step run on FirebaseMessaging's topics task: kind 2 subscribes to the topic, kind 1 unsubscribes.
 */
public final class TopicContinuation implements SuccessContinuation<TopicsSubscriber, Void> {
    private final String topic;
    private final int kind;

    public TopicContinuation(String topic, int kind) {
        this.topic = topic;
        this.kind = kind;
    }

    @Override
    public Task<Void> then(TopicsSubscriber subscriber) {
        return kind == 2 ? subscriber.subscribeToTopic(topic) : subscriber.unsubscribeFromTopic(topic);
    }
}
