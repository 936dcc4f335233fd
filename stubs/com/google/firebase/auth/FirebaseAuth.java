/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. Nobody is
 * signed in until a caller (a test) calls signIn.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Firebase has no such method; callers set the user here.
     */
    public void signIn(FirebaseUser user) {
        currentUser = user;
    }
}
