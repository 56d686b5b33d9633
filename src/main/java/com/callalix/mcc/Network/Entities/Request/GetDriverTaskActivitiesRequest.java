/*
 * Holds one staff code string, which stays null until setStaffCode is called.
 */
package com.callalix.mcc.Network.Entities.Request;

public class GetDriverTaskActivitiesRequest {
    String staffCode;

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }
}
