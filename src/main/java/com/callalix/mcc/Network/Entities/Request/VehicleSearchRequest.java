/*
 * Holds two search strings, declared together, each null until set; fleetCode is a String here but
 * an Integer in CreateTaskActivityRequest.
 */
package com.callalix.mcc.Network.Entities.Request;

public class VehicleSearchRequest {
    String fleetCode, registrationNo;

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
}
