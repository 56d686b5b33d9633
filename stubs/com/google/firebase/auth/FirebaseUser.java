/*
 * Stand-in for Firebase Authentication: the signed-in user, known by the token it signed in with.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String token;

    FirebaseUser(String token) {
        this.token = token;
    }

    /**
     * Returns the token itself; Firebase returns the user's uid.
     */
    public String getUid() {
        return token;
    }
}
