package com.callalix.mcc.Models;

/**
 * A work type of the master data.
 */
public class WorkType {
    /**
     * Every field is free text; nothing here checks for null or empty values.
     */
    String code;
    String description;
    String qsr;
    String service;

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

    public String getQsr() {
        return qsr;
    }

    public void setQsr(String qsr) {
        this.qsr = qsr;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
