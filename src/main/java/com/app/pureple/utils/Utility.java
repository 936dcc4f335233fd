/*
 * Static helpers for images and push messages. createImageFile makes unique JPEG files that
 * getAccurateImage fills from a content uri, getRealPathFromURI looks up a MediaStore path, and
 * sendFirebasePush posts a topic message over HTTP on its own thread. The two public static
 * settings are read at send time, so assigning them beforehand changes where later pushes go and
 * which key they carry.
 */
package com.app.pureple.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Utility {

    private static final String TAG = "Utility";

    /** Settings: where push messages are sent and the app's FCM server key. */
    public static String FCM_SEND_URL = "https://fcm.googleapis.com/fcm/send";
    public static String FCM_SERVER_KEY = "";

    /**
     * Creates a new empty .jpg under the app's external Pictures folder and returns its path.
     */
    public static String createImageFile(Context context) throws IOException {
        // The folder is created when missing; createTempFile picks a name not yet taken, with the
        // current time in the prefix, and creates the empty file.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", storageDir)
                .getAbsolutePath();
    }

    /**
     * Copies the image behind the uri into a new file from createImageFile; null when the uri
     * can't be read.
     */
    public static String getAccurateImage(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            String imagePath = createImageFile(context);
            // The target already exists as an empty file, so without REPLACE_EXISTING the copy
            // would fail. Any failure here, including a missing or unreadable uri, ends in the
            // catch and gives null.
            Files.copy(in, Paths.get(imagePath), StandardCopyOption.REPLACE_EXISTING);
            return imagePath;
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /** The MediaStore DATA column of the uri, or null. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources skips closing a null cursor; a null cursor and an empty result both
        // give null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Posts a data message to the FCM topic off the main thread; a failed send is only logged.
     */
    public static void sendFirebasePush(String topic, String type, String message) {
        // Runs on a separate thread because Android forbids network calls on the main thread; the
        // caller gets no result or callback.
        new Thread(() -> {
            try {
                JSONObject data = new JSONObject().put("type", type).put("message", message);
                // The body sends the data object, holding type and message, to the topic's path
                // under /topics/.
                JSONObject body = new JSONObject().put("to", "/topics/" + topic).put("data", data);
                HttpURLConnection connection = (HttpURLConnection) new URL(FCM_SEND_URL).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "key=" + FCM_SERVER_KEY);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode waits for the server's answer. The status is only logged, so a
                // rejected push looks the same to callers as a delivered one.
                Log.i(TAG, "push to " + topic + ": HTTP " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "push to " + topic + " failed", e);
            }
        }).start();
    }
}
