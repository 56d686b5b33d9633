/*
 * Numbers the vehicle photo positions from 1 to 7, from Front through Misc; getValue gives each
 * constant's number.
 */
package com.callalix.mcc.Enums;

public enum  VehicleImageType {
    Front(1),
    Left(2),
    Back(3),
    Right(4),
    InteriorFront(5),
    InteriorBack(6),
    Misc(7);
    private final int id;
    VehicleImageType(int id){
        this.id = id;
    }
    public int getValue() {
        return id;
    }

}
