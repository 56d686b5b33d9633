package com.callalix.mcc.Network;

/**
 * The error of a failed answer of the app's server.
 */
public class APIError {
    String message;

    /**
     * Leaves message null.
     */
    public APIError() {
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the same field as getMessage().
     */
    public String message() {
        return message;
    }
}
