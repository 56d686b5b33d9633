package com.callalix.mcc.Network;

/**
 * The envelope of every answer of the app's server: success flag, result, error and whether the
 * request was refused for want of a valid token.
 */
public class WebResponse<T> {
    /**
     * Defaults to false, so an answer without the flag counts as failed. result and error may both
     * be null.
     */
    boolean success;
    T result;
    APIError error;
    boolean unAuthorizedRequest;

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public APIError getError() {
        return error;
    }

    public boolean isUnAuthorizedRequest() {
        return unAuthorizedRequest;
    }
}
