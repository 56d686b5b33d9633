package com.callalix.mcc.Models;

/**
 * A request saved offline (table movement_json) until it is sent.
 */
public class SyncMovement {
    int id;
    /**
     * The request body, already serialized, so the row can be sent later as is.
     */
    String json;
    /**
     * Says which endpoint the stored json belongs to, since rows for different calls share one
     * table.
     */
    int endpointType;
    String createdOn;
    int syncStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getEndpointType() {
        return endpointType;
    }

    public void setEndpointType(int endpointType) {
        this.endpointType = endpointType;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
