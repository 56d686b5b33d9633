package com.callalix.mcc.Models;

import java.util.ArrayList;

/**
 * A fleet vehicle.
 */
public class Vehicle {
    String id;
    String fleetCode;
    String registrationNo;
    String make;
    String model;
    /**
     * A string, not a number, so compare it as text.
     */
    String modelYear;
    int kms;
    /**
     * Any float is accepted; nothing here keeps it within 0 to 100.
     */
    float fuelPercentage;
    String statusId;
    String locationId;
    /**
     * No setter and no initializer: null unless filled with the object, so check before iterating.
     */
    ArrayList<MarkDetail> marks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFleetCode() {
        return fleetCode;
    }

    public void setFleetCode(String fleetCode) {
        this.fleetCode = fleetCode;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getModelYear() {
        return modelYear;
    }

    public int getKms() {
        return kms;
    }

    public float getFuelPercentage() {
        return fuelPercentage;
    }

    public void setFuelPercentage(float fuelPercentage) {
        this.fuelPercentage = fuelPercentage;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public ArrayList<MarkDetail> getMarks() {
        return marks;
    }
}
