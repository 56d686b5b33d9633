/*
 * Records a date string, latitude, longitude and check-in status, stamped at construction with
 * AppUtils.getLocalTimeStamp().
 */
package com.callalix.mcc.Models;

import com.callalix.mcc.Utils.AppUtils;

public class UserTracking {
    String date;
    double lat;
    double lon;
    int checkIn_status;
    long timeStamp;

    /**
     * The no-argument constructor leaves date null and all numbers 0, including timeStamp.
     */
    public UserTracking(){}
    public UserTracking(String date, double lat, double lon, int checkIn_status) {
        this.date = date;
        this.lat = lat;
        this.lon = lon;
        this.checkIn_status = checkIn_status;
        timeStamp = AppUtils.getLocalTimeStamp();
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getDate() {
        return date;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getCheckIn_status() {
        return checkIn_status;
    }

    /**
     * Values appear unquoted with latitude first; for example, lat 12.5 and lon 3.0 end the text
     * as "location:12.5,3.0 }".
     */
    public String toString(){
        return "{ date:"+date+",checkIn_status:"+checkIn_status+",timeStamp:"+timeStamp+",location:"+lat+","+lon+" }";
    }
}
