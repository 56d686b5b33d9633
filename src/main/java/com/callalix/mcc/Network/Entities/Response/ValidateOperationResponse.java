package com.callalix.mcc.Network.Entities.Response;

import com.callalix.mcc.Models.Contact;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.User;
import com.callalix.mcc.Models.Vehicle;
import java.util.ArrayList;

/**
 * Result of api/Movement/ValidateOperation.
 */
public class ValidateOperationResponse {
    boolean isPermitted;
    /**
     * Kept beside isPermitted, which defaults to false, so an answer without that flag reads as
     * not permitted.
     */
    String reason;
    int permittedCheckType;
    int permittedMovementTypeId;
    String refNo;
    boolean isRemoteDelivery;
    Vehicle vehicle;
    Contact contact;
    /**
     * May be null.
     */
    MovementInfo lastMovement;
    ArrayList<User> additionalStaffs;

    public boolean isPermitted() {
        return isPermitted;
    }

    public String getReason() {
        return reason;
    }

    public int getPermittedCheckType() {
        return permittedCheckType;
    }

    public int getPermittedMovementTypeId() {
        return permittedMovementTypeId;
    }

    public String getRefNo() {
        return refNo;
    }

    /**
     * refNo, remote delivery and additional staff can be overwritten after the answer is read; the
     * other fields cannot.
     */
    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public boolean isRemoteDelivery() {
        return isRemoteDelivery;
    }

    public void setRemoteDelivery(boolean isRemoteDelivery) {
        this.isRemoteDelivery = isRemoteDelivery;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Contact getContact() {
        return contact;
    }

    public MovementInfo getLastMovement() {
        return lastMovement;
    }

    public ArrayList<User> getAdditionalStaffs() {
        return additionalStaffs;
    }

    public void setAdditionalStaffs(ArrayList<User> additionalStaffs) {
        this.additionalStaffs = additionalStaffs;
    }
}
