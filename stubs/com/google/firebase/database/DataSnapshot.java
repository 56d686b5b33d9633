/*
 * Stand-in for the Firebase Realtime Database: the value at a path of the in-memory tree (maps,
 * strings, numbers and booleans), or null where nothing is stored.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
