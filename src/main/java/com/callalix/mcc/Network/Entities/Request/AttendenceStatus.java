/*
 * Wraps a single int attendance type that is given to the constructor and can be changed later;
 * nothing here limits its range.
 */
package com.callalix.mcc.Network.Entities.Request;

public class AttendenceStatus {

    int attendanceType;

    public AttendenceStatus(int attendanceType) {
        this.attendanceType = attendanceType;
    }

    public int getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(int attendanceType) {
        this.attendanceType = attendanceType;
    }
}
