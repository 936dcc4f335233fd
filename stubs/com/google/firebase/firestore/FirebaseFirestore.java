/*
 * Stand-in for Cloud Firestore, whose server can't be reached here and whose Android SDK is not
 * served: a small in-memory document store with the members this app calls.
 */
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Fields of each stored document by its path, such as "user/u1" or "followings/u1/follower/ann". */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
