/*
 * Ties a task activity number and a driver id to a timestamp string. The constructor sets all
 * three, and the setters replace them one at a time.
 */
package com.callalix.mcc.Models;

public class TaskActivityEvent {
    long taskActivityNo;
    long driverId;
    String timeStamp;

    public TaskActivityEvent(long taskActivityNo, long driverId, String timeStamp) {
        this.taskActivityNo = taskActivityNo;
        this.driverId = driverId;
        this.timeStamp = timeStamp;
    }

    public long getTaskActivityNo() {
        return taskActivityNo;
    }

    public void setTaskActivityNo(long taskActivityNo) {
        this.taskActivityNo = taskActivityNo;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Builds brace-delimited text with unquoted values; for example, (5, 7, "t") gives "{
        // taskActivityNo:5,driverId:7,timeStamp:t }".
        return "{ taskActivityNo:"+taskActivityNo+",driverId:"+driverId+",timeStamp:"+timeStamp+" }";
    }
}
