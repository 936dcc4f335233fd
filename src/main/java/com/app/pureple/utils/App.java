/*
 * Keeps the running Application in a static field so code without a Context can reach it, and
 * hands out Firestore, FirebaseAuth and a network check.
 */
package com.app.pureple.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and nowhere else, so getInstance and hasNetwork only work after the system has
        // created the application.
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public FirebaseFirestore getFirebaseDatabase() {
        return FirebaseFirestore.getInstance();
    }

    public FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    public static boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
