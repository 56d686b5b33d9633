/*
 * Stand-in for the Firebase Realtime Database: hears the value at a path of the in-memory tree.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
