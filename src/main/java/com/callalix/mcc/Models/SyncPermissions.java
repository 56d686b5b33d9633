/*
 * Holds one permission flag for assigning deliveries to a driver; it reads false until set.
 */
package com.callalix.mcc.Models;

public class SyncPermissions {

    boolean canAssignDeliveryToDriver;

    public boolean isCanAssignDeliveryToDriver() {
        return canAssignDeliveryToDriver;
    }

    public void setCanAssignDeliveryToDriver(boolean canAssignDeliveryToDriver) {
        this.canAssignDeliveryToDriver = canAssignDeliveryToDriver;
    }
}
