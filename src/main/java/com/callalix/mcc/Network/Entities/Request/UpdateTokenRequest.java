/*
 * Carries the device push token that both messaging services in this code upload.
 */
package com.callalix.mcc.Network.Entities.Request;

public class UpdateTokenRequest {

    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
