package com.callalix.mcc.Models;

/**
 * An item of the vehicle accessories checklist.
 */
public class AccessoryItem {
    /**
     * These fields are package-private, so classes in this package can set them without the
     * setters.
     */
    int id;
    String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
