package com.callalix.mcc.Models;

import java.util.ArrayList;

/**
 * A damage mark on a vehicle: its type, vector (JSON of its points) and photos.
 */
public class MarkDetail {
    int id;
    /**
     * keyId has no setter, so only code in this package can assign it.
     */
    String keyId;
    int markTypeId;
    String vector;
    String description;
    int status;
    String vehicleId;
    /**
     * images is null until setImages is called. setImages keeps the list it is given and getImages
     * returns that same list, so a caller's changes show here.
     */
    ArrayList<MarkImage> images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyId() {
        return keyId;
    }

    public int getMarkTypeId() {
        return markTypeId;
    }

    public void setMarkTypeId(int markTypeId) {
        this.markTypeId = markTypeId;
    }

    public String getVector() {
        return vector;
    }

    public void setVector(String vector) {
        this.vector = vector;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public ArrayList<MarkImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<MarkImage> images) {
        this.images = images;
    }
}
