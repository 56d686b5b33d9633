/*
 * Stand-in for the Firebase Realtime Database (not served here; a server that can't be had): a
 * plain in-memory tree inside the app's process. What is set can be read back, and listeners
 * hear every change under their path. Only the members the app calls.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<DatabaseReference.Registration> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
