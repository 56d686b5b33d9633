/*
 * Maps the two signature parties to ids 1 and 2, which Gson also uses as their serialized strings.
 */
package com.callalix.mcc.Enums;

import com.google.gson.annotations.SerializedName;

public enum  SignatureTypes {
    @SerializedName(value = "1")
    Arenco(1),
    @SerializedName(value = "2")
    Customer(2);
    private final int id;
    SignatureTypes(int id){
        this.id = id;
    }
    public int getValue() {
        return id;
    }
}
