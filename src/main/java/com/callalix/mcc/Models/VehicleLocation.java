package com.callalix.mcc.Models;

/**
 * A location of the master data.
 */
public class VehicleLocation {
    String id;
    String name;
    /**
     * Both coordinates default to 0.0 when unset. That is a real point, so an unset location
     * cannot be told apart from one at 0, 0.
     */
    double latitude;
    double longitude;
    /**
     * Defaults to false when not set.
     */
    boolean isRevenueLocation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean isRevenueLocation() {
        return isRevenueLocation;
    }

    public void setIsRevenueLocation(boolean isRevenueLocation) {
        this.isRevenueLocation = isRevenueLocation;
    }
}
