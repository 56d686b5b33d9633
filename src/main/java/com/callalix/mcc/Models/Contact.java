package com.callalix.mcc.Models;

/**
 * A customer or staff contact.
 */
public class Contact {
    /**
     * The id is text here, unlike the int id of AccessoryItem. Name and firstName are separate
     * fields; neither is derived from the other.
     */
    String id;
    String name;
    String code;
    String firstName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
