/*
 * Describes one agreement awaiting e-signature. It holds ids, names, date strings, a plate, a
 * category and three status values: whether the vehicle was delivered, how many signatures remain,
 * and whether the current user may sign. Every field has a getter and setter, and nothing is
 * computed or checked here.
 */
package com.callalix.mcc.Network.Entities.Response;

import com.callalix.mcc.Enums.AgreementCategories;

public class PendingESignatureOutput {
    private long id;
    private String agreementNo;
    private String customerName;
    /**
     * A primitive long, so it cannot be null and reads 0 if never set.
     */
    private long fleetNo;
    private boolean isRemoteDelivery;
    private String generatedAtLocation;
    /**
     * Date and time values in this class are plain strings, and nothing here parses them or checks
     * their format.
     */
    private String assignedDateTime;
    private String creatorStaffCode;
    /**
     * The assigned user is held twice: as a numeric id here and as a string in assignedToUser.
     */
    private long assignedToUserId;
    private String assignedToUser;
    private String startDate;
    private String endDate;
    private String plateNo;
    /**
     * Null until set, because an enum field has no default constant.
     */
    private AgreementCategories agreementCategory;
    /**
     * These last three fields are public and also have accessors, so callers may read or write
     * them either way.
     */
    public boolean isVehicleDelivered;
    public int pendingSignatureCount;
    public boolean canUserSign;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getFleetNo() {
        return fleetNo;
    }

    public void setFleetNo(long fleetNo) {
        this.fleetNo = fleetNo;
    }

    public boolean isRemoteDelivery() {
        return isRemoteDelivery;
    }

    /**
     * The setter drops the "is" prefix while the getter keeps it, and both act on the field
     * isRemoteDelivery.
     */
    public void setRemoteDelivery(boolean remoteDelivery) {
        isRemoteDelivery = remoteDelivery;
    }

    public String getGeneratedAtLocation() {
        return generatedAtLocation;
    }

    public void setGeneratedAtLocation(String generatedAtLocation) {
        this.generatedAtLocation = generatedAtLocation;
    }

    public String getAssignedDateTime() {
        return assignedDateTime;
    }

    public void setAssignedDateTime(String assignedDateTime) {
        this.assignedDateTime = assignedDateTime;
    }

    public String getCreatorStaffCode() {
        return creatorStaffCode;
    }

    public void setCreatorStaffCode(String creatorStaffCode) {
        this.creatorStaffCode = creatorStaffCode;
    }

    public long getAssignedToUserId() {
        return assignedToUserId;
    }

    public void setAssignedToUserId(long assignedToUserId) {
        this.assignedToUserId = assignedToUserId;
    }

    public String getAssignedToUser() {
        return assignedToUser;
    }

    public void setAssignedToUser(String assignedToUser) {
        this.assignedToUser = assignedToUser;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public AgreementCategories getAgreementCategory() {
        return agreementCategory;
    }

    public void setAgreementCategory(AgreementCategories agreementCategory) {
        this.agreementCategory = agreementCategory;
    }

    public boolean isVehicleDelivered() {
        return isVehicleDelivered;
    }

    public void setVehicleDelivered(boolean vehicleDelivered) {
        isVehicleDelivered = vehicleDelivered;
    }

    /**
     * Reads 0 both when nothing is pending and when the value was never set, and the two cases
     * look the same here.
     */
    public int getPendingSignatureCount() {
        return pendingSignatureCount;
    }

    public void setPendingSignatureCount(int pendingSignatureCount) {
        this.pendingSignatureCount = pendingSignatureCount;
    }

    public boolean isCanUserSign() {
        return canUserSign;
    }

    public void setCanUserSign(boolean canUserSign) {
        this.canUserSign = canUserSign;
    }
}
