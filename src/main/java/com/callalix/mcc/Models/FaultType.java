package com.callalix.mcc.Models;

/**
 * A fault type of the master data.
 */
public class FaultType {
    /**
     * No setter checks its input, so code or description may be null.
     */
    String code;
    String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
