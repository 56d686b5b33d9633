/*
 * Holds one external location id, which stays null until setExternalLocationId is called.
 */
package com.callalix.mcc.Models;

public class Settings {

    String externalLocationId;

    public String getExternalLocationId() {
        return externalLocationId;
    }

    public void setExternalLocationId(String externalLocationId) {
        this.externalLocationId = externalLocationId;
    }
}
