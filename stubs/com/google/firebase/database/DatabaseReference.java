/*
 * Stand-in for the Firebase Realtime Database: a reference to one path of the in-memory tree
 * that FirebaseDatabase holds. Values are stored as Firebase stores them: objects as maps of
 * their fields, numbers, strings and booleans as they are.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private static final Gson gson = new Gson();
    private static long pushCount;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.replaceAll("^/+|/+$", "");
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public DatabaseReference push() {
        synchronized (database) {
            return child(String.format("-%013d%06d", System.currentTimeMillis(), ++pushCount));
        }
    }

    public void setValue(Object value) {
        synchronized (database) {
            write(path, toTree(value));
        }
        notifyListeners();
    }

    public void updateChildren(Map<String, Object> values) {
        synchronized (database) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                write(path + "/" + entry.getKey(), toTree(entry.getValue()));
            }
        }
        notifyListeners();
    }

    public void addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.add(new Registration(path, listener));
        }
        // Hears the value at once on the calling thread; Firebase answers later on the main
        // thread.
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.removeIf(registration -> registration.listener == listener);
        }
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Whole numbers inside objects come back as Double, where Firebase gives Long.
        return gson.fromJson(gson.toJson(value), Object.class);
    }

    @SuppressWarnings("unchecked")
    private void write(String fullPath, Object value) {
        String[] keys = fullPath.split("/");
        Map<String, Object> node = database.root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    private Object read(String fullPath) {
        synchronized (database) {
            Object node = database.root;
            for (String key : fullPath.split("/")) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
            return node;
        }
    }

    private void notifyListeners() {
        ArrayList<Registration> heard = new ArrayList<>();
        synchronized (database) {
            for (Registration registration : database.listeners) {
                if (registration.path.startsWith(path) || path.startsWith(registration.path)) {
                    heard.add(registration);
                }
            }
        }
        for (Registration registration : heard) {
            registration.listener.onDataChange(new DataSnapshot(read(registration.path)));
        }
    }

    static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
