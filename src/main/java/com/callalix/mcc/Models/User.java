package com.callalix.mcc.Models;

/**
 * A mobile app user (driver or staff).
 */
public class User {
    long id;
    String name;
    /**
     * surname has a getter but no setter.
     */
    String surname;
    /**
     * staffCode is text, separate from the numeric id.
     */
    String staffCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }
}
