package com.callalix.mcc.Models;

import java.util.UUID;

/**
 * A photo of the vehicle taken during a movement.
 */
public class VehicleImage {
    String title;
    int type;
    String imagePath;
    String imageURL;
    String guid;

    public VehicleImage(String title, int type) {
        this.title = title;
        this.type = type;
        // Every new photo gets a random guid, with dashes turned to underscores. For example,
        // 8-4-4-4-12 hex groups joined by "-" become the same groups joined by "_", still 36
        // characters.
        this.guid = UUID.randomUUID().toString().replace('-', '_');
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Replaces the generated guid; the value is not checked.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }
}
