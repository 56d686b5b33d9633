/*
 * Maps the two agreement categories to numeric ids; Gson reads and writes each constant as its id
 * string, such as "1" for Rental.
 */
package com.callalix.mcc.Enums;

import com.google.gson.annotations.SerializedName;

public enum  AgreementCategories {
    @SerializedName(value = "1")
    Rental(1),
    @SerializedName(value = "2")
    Lease(2);
    private int id;
    AgreementCategories(int id){
        this.id = id;
    }
    public int getValue() {
        return id;
    }
}
