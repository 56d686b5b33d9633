/*
 * Holds a place record whose type defaults to 0. Only title, webID and type have accessors; the
 * other four fields, all starting as "", are reachable only from code in this package.
 */
package com.callalix.mcc.Models;

public class Place {
    String description = "";
    String id = "";
    String place_id = "";
    String reference = "";
    String title = "";
    String webID = "";
    int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebID() {
        return webID;
    }

    public void setWebID(String webID) {
        this.webID = webID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
