/*
 * Maps seven task kinds to ids 1 to 7. Gson uses each id string as the serialized form, and fromId
 * turns a stored number back into its constant with a linear scan over values().
 */
package com.callalix.mcc.Enums;

import com.google.gson.annotations.SerializedName;

public enum  TaskTypes {
    @SerializedName(value = "1")
    AgreementCheckOut(1),
    @SerializedName(value = "2")
    AgreementCheckIn(2),
    @SerializedName(value = "3")
    Delivery(3),
    @SerializedName(value = "4")
    Collection(4),
    @SerializedName(value = "5")
    Replacement(5),
    @SerializedName(value = "6")
    NRM(6),
    @SerializedName(value = "7")
    General(7);

    int id;
    TaskTypes(int id){
        this.id = id;
    }
    public int getValue() {
        return id;
    }

    public static TaskTypes fromId(int id){
        for(TaskTypes t : TaskTypes.values()){
            if(t.getValue() == id)
                return t;
        }
        // An id outside 1 to 7, such as 0, matches no constant and gives null, so callers must
        // check the result.
        return null;
    }
}
