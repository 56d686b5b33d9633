package com.callalix.mcc.Models;

import java.util.ArrayList;

/**
 * A vehicle movement (agreement, replacement or NRM): its out and in details, marks and photos.
 */
public class MovementInfo {
    /**
     * A long, the same type as the ids in SaveMovementResponse, which come back in the order the
     * movements were sent.
     */
    long id;
    String externalId;
    int movementTypeId;
    String vehicleId;
    String contactId;
    String refNo;
    String parentRefNo;
    /**
     * Out and in sides are kept as parallel fields: outDetail/inDetail, outMarks/inMarks,
     * outVehicleImages/inVehicleImages. Code filling one side must use the lists of that same
     * side.
     */
    OperationInfo outDetail;
    OperationInfo inDetail;
    boolean isComplete;
    boolean isOffline;
    /**
     * An int with no checks here; the default is 0 when it is never set.
     */
    int savingMode;
    String secondaryEmail;
    long taskActivityId;
    Task task;
    TaskActivity tempTaskActivity;
    /**
     * SaveMovementRequest has its own additionalStaffs too, so staff can be given per movement or
     * for the whole request.
     */
    ArrayList<User> additionalStaffs;
    /**
     * No list here has an initializer, so each stays null until set; check before iterating.
     */
    ArrayList<MarkDetail> outMarks;
    ArrayList<MarkDetail> inMarks;
    ArrayList<VehicleImage> outVehicleImages;
    ArrayList<VehicleImage> inVehicleImages;
    ArrayList<String> accessories;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setMovementTypeId(int movementTypeId) {
        this.movementTypeId = movementTypeId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getParentRefNo() {
        return parentRefNo;
    }

    public void setParentRefNo(String parentRefNo) {
        this.parentRefNo = parentRefNo;
    }

    public OperationInfo getOutDetail() {
        return outDetail;
    }

    public void setOutDetail(OperationInfo outDetail) {
        this.outDetail = outDetail;
    }

    public OperationInfo getInDetail() {
        return inDetail;
    }

    public void setInDetail(OperationInfo inDetail) {
        this.inDetail = inDetail;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public int getSavingMode() {
        return savingMode;
    }

    public void setSavingMode(int savingMode) {
        this.savingMode = savingMode;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        this.secondaryEmail = secondaryEmail;
    }

    public long getTaskActivityId() {
        return taskActivityId;
    }

    public void setTaskActivityId(long taskActivityId) {
        this.taskActivityId = taskActivityId;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public TaskActivity getTempTaskActivity() {
        return tempTaskActivity;
    }

    public ArrayList<User> getAdditionalStaffs() {
        return additionalStaffs;
    }

    public void setAdditionalStaffs(ArrayList<User> additionalStaffs) {
        this.additionalStaffs = additionalStaffs;
    }

    public ArrayList<MarkDetail> getOutMarks() {
        return outMarks;
    }

    public void setOutMarks(ArrayList<MarkDetail> outMarks) {
        this.outMarks = outMarks;
    }

    public ArrayList<MarkDetail> getInMarks() {
        return inMarks;
    }

    public void setInMarks(ArrayList<MarkDetail> inMarks) {
        this.inMarks = inMarks;
    }

    public ArrayList<VehicleImage> getOutVehicleImages() {
        return outVehicleImages;
    }

    public void setOutVehicleImages(ArrayList<VehicleImage> outVehicleImages) {
        this.outVehicleImages = outVehicleImages;
    }

    public ArrayList<VehicleImage> getInVehicleImages() {
        return inVehicleImages;
    }

    public void setInVehicleImages(ArrayList<VehicleImage> inVehicleImages) {
        this.inVehicleImages = inVehicleImages;
    }

    public ArrayList<String> getAccessories() {
        return accessories;
    }

    public void setAccessories(ArrayList<String> accessories) {
        this.accessories = accessories;
    }
}
