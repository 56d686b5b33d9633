/*
 * Pairs each notification kind with an id from 1 to 5, read through getValue.
 */
package com.callalix.mcc.Enums;

public enum  NotificationTypes {
    TaskAssigned(1),TaskStarted(2),TaskFinished(3),TaskCancelled(4),AgreementPdf(5);
    private final int id;
    NotificationTypes(int id){
        this.id = id;
    }
    public int getValue() {
        return id;
    }
}
