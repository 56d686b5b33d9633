package com.callalix.mcc.Models;

/**
 * A vehicle status of the master data.
 */
public class VehicleStatus {
    String id;
    String name;
    boolean nonChangeable;
    /**
     * The check-in flags are independent, so a status may fit both kinds of check-in or neither.
     * All three flags default to false.
     */
    boolean forNrmCheckin;
    boolean forAgreementCheckin;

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

    public boolean isNonChangeable() {
        return nonChangeable;
    }

    public void setNonChangeable(boolean nonChangeable) {
        this.nonChangeable = nonChangeable;
    }

    public boolean isForNrmCheckin() {
        return forNrmCheckin;
    }

    public void setForNrmCheckin(boolean forNrmCheckin) {
        this.forNrmCheckin = forNrmCheckin;
    }

    public boolean isForAgreementCheckin() {
        return forAgreementCheckin;
    }

    public void setForAgreementCheckin(boolean forAgreementCheckin) {
        this.forAgreementCheckin = forAgreementCheckin;
    }
}
