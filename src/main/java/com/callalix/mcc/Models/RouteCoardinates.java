package com.callalix.mcc.Models;

/**
 * A point of a recorded route.
 */
public class RouteCoardinates {
    double latitude;
    double longitude;
    /**
     * Kept as text, so any ordering by time depends on the string's format.
     */
    String creationTime;

    /**
     * Leaves latitude and longitude at 0.0 and creationTime null until they are set.
     */
    public RouteCoardinates() {
    }

    public RouteCoardinates(double latitude, double longitude, String creationTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.creationTime = creationTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }
}
