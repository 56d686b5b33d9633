package com.callalix.mcc.Network.Entities.Request;

/**
 * Body of api/Movement/ValidateOperation.
 */
public class ValidateOperationRequest {
    /**
     * The four int fields have only setters; any left unset stays 0.
     */
    String fleetCode;
    String refNo;
    int movementTypeId;
    int operationType;
    int checkType;
    int movementCategory;

    public String getFleetCode() {
        return fleetCode;
    }

    public void setFleetCode(String fleetCode) {
        this.fleetCode = fleetCode;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setMovementTypeId(int movementTypeId) {
        this.movementTypeId = movementTypeId;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public void setMovementCategory(int movementCategory) {
        this.movementCategory = movementCategory;
    }
}
