/*
 * Stand-in for the Firebase Realtime Database: an error a listener may be told of. The in-memory
 * tree never fails, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
