/*
 * Mutable data holder for one operation record. It carries a time, mileage and notes; location,
 * department and driver ids; both signatures; status fields and fuel level; fault and work type
 * ids; a driver rating; and an external location given as a name plus latitude and longitude text.
 * Callers fill it through the setters and read it back through the getters. No setter validates or
 * converts its input, so the object holds exactly what was last passed in. Fields are
 * package-private, so other classes in this package can read or write them without going through
 * the accessors.
 */
package com.callalix.mcc.Models;

public class OperationInfo {
    /**
     * The ten String fields given "" here, up to desLocationId, make a fresh instance return ""
     * rather than null from their getters, until a setter passes null.
     */
    String dateTime = "";
    /**
     * The numeric fields km, fuelPercentage and driverRating default to 0, and their setters
     * accept any value, including negatives.
     */
    int km;
    String notes = "";
    String locationId = "";
    String departmentId = "";
    String driverId = "";
    String customerSignature = "";
    String staffSignature = "";
    String operationType = "";
    String vehicleStatus = "";
    float fuelPercentage;
    String desLocationId = "";
    /**
     * Unlike the fields above, these ids, vehicleSubStatus and the three external-location strings
     * have no initialiser, so their getters return null until set.
     */
    String faultTypeId;
    String workTypeId;
    int driverRating;
    String vehicleSubStatus;
    /**
     * Coordinates are kept as text, not numbers; any parsing is left to the code that reads them.
     */
    String extLocLatitude;
    String extLocLongitude;
    String extLocationName;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getCustomerSignature() {
        return customerSignature;
    }

    public void setCustomerSignature(String customerSignature) {
        this.customerSignature = customerSignature;
    }

    public String getStaffSignature() {
        return staffSignature;
    }

    public void setStaffSignature(String staffSignature) {
        this.staffSignature = staffSignature;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public float getFuelPercentage() {
        return fuelPercentage;
    }

    public void setFuelPercentage(float fuelPercentage) {
        this.fuelPercentage = fuelPercentage;
    }

    public String getDesLocationId() {
        return desLocationId;
    }

    public void setDesLocationId(String desLocationId) {
        this.desLocationId = desLocationId;
    }

    public String getFaultTypeId() {
        return faultTypeId;
    }

    public void setFaultTypeId(String faultTypeId) {
        this.faultTypeId = faultTypeId;
    }

    public String getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(String workTypeId) {
        this.workTypeId = workTypeId;
    }

    public int getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(int driverRating) {
        this.driverRating = driverRating;
    }

    public String getVehicleSubStatus() {
        return vehicleSubStatus;
    }

    public void setVehicleSubStatus(String vehicleSubStatus) {
        this.vehicleSubStatus = vehicleSubStatus;
    }

    public String getExtLocLatitude() {
        return extLocLatitude;
    }

    public void setExtLocLatitude(String extLocLatitude) {
        this.extLocLatitude = extLocLatitude;
    }

    public String getExtLocLongitude() {
        return extLocLongitude;
    }

    public void setExtLocLongitude(String extLocLongitude) {
        this.extLocLongitude = extLocLongitude;
    }

    public String getExtLocationName() {
        return extLocationName;
    }

    public void setExtLocationName(String extLocationName) {
        this.extLocationName = extLocationName;
    }
}
