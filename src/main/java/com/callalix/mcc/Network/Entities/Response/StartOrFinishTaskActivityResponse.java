/*
 * Holds an id and a date-time string with getters only, so values can arrive only through the
 * package-private fields.
 */
package com.callalix.mcc.Network.Entities.Response;

public class StartOrFinishTaskActivityResponse {
    long id;
    String dateTime;

    public long getId() {
        return id;
    }

    public String getDateTime() {
        return dateTime;
    }
}
