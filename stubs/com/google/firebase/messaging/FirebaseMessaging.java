/*
 * Stand-in for the Firebase Cloud Messaging client, which can't subscribe without Google Play
 * services and Google's servers: it records the topics this device subscribed to.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        return Tasks.forResult(null);
    }

    /**
     * Firebase Messaging has no such getter; callers read the topics here.
     */
    public Set<String> getSubscribedTopics() {
        return subscribedTopics;
    }
}
