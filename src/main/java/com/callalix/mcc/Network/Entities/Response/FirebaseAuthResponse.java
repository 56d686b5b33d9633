package com.callalix.mcc.Network.Entities.Response;

/**
 * Result of firebaseAuth/GetToken: the token the app signs in to Firebase with.
 */
public class FirebaseAuthResponse {
    /**
     * Null until set.
     */
    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
