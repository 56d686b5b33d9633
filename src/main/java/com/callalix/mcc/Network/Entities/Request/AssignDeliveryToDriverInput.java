/*
 * Holds two ids, an agreement and a driver, as primitive longs that read 0 until their setters are
 * called.
 */
package com.callalix.mcc.Network.Entities.Request;

public class AssignDeliveryToDriverInput {
    private long agreementId;
    private long driverId;

    public long getAgreementId() {
        return agreementId;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setAgreementId(long agreementId) {
        this.agreementId = agreementId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }
}
