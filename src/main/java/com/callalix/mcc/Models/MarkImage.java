package com.callalix.mcc.Models;

/**
 * A photo of a mark or of the vehicle, queued for upload by its guid.
 */
public class MarkImage {
    int id;
    /**
     * Sent with the file on upload.
     */
    String guid;
    String imagePath;
    String imageURL;
    /**
     * 0 means still queued; ImageSyncService sets 1 only after the server accepts the file. A
     * failed upload leaves 0, so the photo is retried next run.
     */
    int syncStatus;
    int width;
    int height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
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

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
