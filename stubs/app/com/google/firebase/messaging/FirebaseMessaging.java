/*
 * Stand-in for Firebase Cloud Messaging, a push service that can't be had here. The app only
 * leaves a topic, so there is nothing to keep.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
