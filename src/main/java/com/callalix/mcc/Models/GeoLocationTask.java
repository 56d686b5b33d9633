package com.callalix.mcc.Models;

/**
 * A place with its coordinates as text.
 */
public class GeoLocationTask {
    /**
     * The coordinates stay as text and are never parsed here. Callers that convert them must
     * handle null or non-numeric values.
     */
    String latitude;
    String logitude;
    String title;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLogitude() {
        return logitude;
    }

    public void setLogitude(String logitude) {
        this.logitude = logitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
