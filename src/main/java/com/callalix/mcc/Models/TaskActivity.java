/*
 * Data holder for one assignment of a task: who assigned it and to whom, and the assignment, due,
 * start and finish times as strings. It also keeps start and finish locations with coordinates as
 * text, a status code, overtime figures with approval and processing states from Constant, notes,
 * and ETA data. Several fields, among them task, the User objects and fleetCode, have getters but
 * no setters, so only code in this package fills them. The rest pair getters with plain setters
 * that store values unchanged.
 */
package com.callalix.mcc.Models;

import com.callalix.mcc.Utils.Constant;

public class TaskActivity {
    long id;
    long taskId;
    int count;
    String assignedAtDateTime;
    /**
     * Each party appears twice, as a User object and as a numeric id. These are separate fields
     * and nothing here keeps them consistent, so setting assignedToUserId leaves assignedToUser
     * untouched.
     */
    User assignedToUser;
    long assignedToUserId;
    String dueDateTime;
    String startDateTime;
    String finishDateTime;
    String startLocation;
    String finishLocation;
    /**
     * Plain int status code, 0 until set; the setter accepts any value.
     */
    int status;
    String startLongitude;
    String startLatitude;
    String finishLatitude;
    String finishLongitude;
    /**
     * Boxed Integer, so getFleetCode returns null rather than 0 when no code was set.
     */
    Integer fleetCode;
    Task task;
    User assignedByUser;
    long assignedByUserId;
    /**
     * The overtime amounts have no accessors in this class and default to 0.
     */
    double overtime;
    double approvedOvertime;
    Constant.OvertimeApprovalStatuses overtimeApprovalStatus;
    Constant.OvertimeProcessingStatuses overtimeProcessingStatus;
    User overtimeApprovalUser;
    long overtimeApprovalUserId;
    String driverNotes;
    String additionalNotes;
    /**
     * ETA and standard time start at -1 instead of 0, so -1 marks a value that no setter has
     * changed; for example, getCalculatedEta() on a fresh instance returns -1.0.
     */
    double calculatedEta = -1;
    double standardTime = -1;
    boolean shouldCalculateEta;
    boolean selectedRouteWithTolls;
    /**
     * Starts as "" while the other text fields start as null, so getGeoCoordinates returns "" for
     * a fresh instance.
     */
    String geoCoordinates = "";

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAssignedAtDateTime() {
        // Returns "" when the time was never set, unlike the other date getters, which return
        // null; calling toString on a String yields the same text.
        if (assignedAtDateTime == null) {
            return "";
        } else {
            return assignedAtDateTime.toString();
        }
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getFinishDateTime() {
        return finishDateTime;
    }

    public void setFinishDateTime(String finishDateTime) {
        this.finishDateTime = finishDateTime;
    }

    public void setDueDateTime(String dueDateTime) {
        this.dueDateTime = dueDateTime;
    }

    public String getDueDateTime() {
        return dueDateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Constant.OvertimeApprovalStatuses getOvertimeApprovalStatus() {
        return overtimeApprovalStatus;
    }

    public Constant.OvertimeProcessingStatuses getOvertimeProcessingStatus() {
        return overtimeProcessingStatus;
    }

    public Task getTask() {
        return task;
    }

    public String getAdditionalNotes() {
        return additionalNotes;
    }

    public String getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(String startLatitude) {
        this.startLatitude = startLatitude;
    }

    public String getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(String startLongitude) {
        this.startLongitude = startLongitude;
    }

    public Integer getFleetCode() {
        return fleetCode;
    }

    public String getFinishLatitude() {
        return finishLatitude;
    }

    public void setFinishLatitude(String finishLatitude) {
        this.finishLatitude = finishLatitude;
    }

    public String getFinishLongitude() {
        return finishLongitude;
    }

    public void setFinishLongitude(String finishLongitude) {
        this.finishLongitude = finishLongitude;
    }

    public User getAssignedByUser() {
        return assignedByUser;
    }

    public User getAssignedToUser() {
        return assignedToUser;
    }

    public User getOvertimeApprovalUser() {
        return overtimeApprovalUser;
    }

    public long getAssignedToUserId() {
        return assignedToUserId;
    }

    public long getAssignedByUserId() {
        return assignedByUserId;
    }

    public void setAssignedByUserId(long assignedByUserId) {
        this.assignedByUserId = assignedByUserId;
    }

    public void setAssignedToUserId(long assignedToUserId) {
        this.assignedToUserId = assignedToUserId;
    }

    public void setDriverNotes(String driverNotes) {
        this.driverNotes = driverNotes;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public void setFinishLocation(String finishLocation) {
        this.finishLocation = finishLocation;
    }

    /**
     * Per-activity ETA flag, a separate field from Task.shouldCalculateEta and not derived from
     * task here.
     */
    public boolean isShouldCalculateEta() {
        return shouldCalculateEta;
    }

    public void setShouldCalculateEta(boolean shouldCalculateEta) {
        this.shouldCalculateEta = shouldCalculateEta;
    }

    public double getCalculatedEta() {
        return calculatedEta;
    }

    public void setCalculatedEta(double calculatedEta) {
        this.calculatedEta = calculatedEta;
    }

    public double getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(double standardTime) {
        this.standardTime = standardTime;
    }

    public boolean isSelectedRouteWithTolls() {
        return selectedRouteWithTolls;
    }

    public void setSelectedRouteWithTolls(boolean selectedRouteWithTolls) {
        this.selectedRouteWithTolls = selectedRouteWithTolls;
    }

    public String getFinishLocation() {
        return finishLocation;
    }

    public String getGeoCoordinates() {
        return geoCoordinates;
    }

    public void setGeoCoordinates(String geoCoordinates) {
        this.geoCoordinates = geoCoordinates;
    }
}
