/*
 * Holds a task id plus start and finish coordinates, each kept as a string with no numeric parsing
 * or range check.
 */
package com.callalix.mcc.Network.Entities.Request;

public class StartOrFinishTaskRequest {
    long id;
    String startLongitude;
    String startLatitude;
    String finishLongitude;
    String finishLatitude;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Only the id has a getter, so the four coordinate values can be read back only through the
     * package-private fields.
     */
    public void setStartLongitude(String startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setStartLatitude(String startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setFinishLongitude(String finishLongitude) {
        this.finishLongitude = finishLongitude;
    }

    public void setFinishLatitude(String finishLatitude) {
        this.finishLatitude = finishLatitude;
    }
}
