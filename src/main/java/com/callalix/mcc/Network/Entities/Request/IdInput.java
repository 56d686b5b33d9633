/*
 * Holds a single long id, which reads 0 until setId is called.
 */
package com.callalix.mcc.Network.Entities.Request;

public class IdInput {
    long id;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
