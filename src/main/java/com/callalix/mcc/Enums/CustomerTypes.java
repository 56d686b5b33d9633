/*
 * Maps customer types to ids 1 and 2; Gson uses those id strings in JSON, and getValue returns the
 * number.
 */
package com.callalix.mcc.Enums;

import com.google.gson.annotations.SerializedName;

public enum  CustomerTypes {
    @SerializedName(value = "1")
    Indivdual(1),
    @SerializedName(value = "2")
    Corporate(2);
    private final int id;
    CustomerTypes(int id){
        this.id = id;
    }
    public int getValue() {
        return id;
    }
}
