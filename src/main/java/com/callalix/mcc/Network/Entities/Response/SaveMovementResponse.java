package com.callalix.mcc.Network.Entities.Response;

import java.util.ArrayList;

/**
 * Result of api/Movement/SaveMovement: the ids of the saved movements, in the order sent.
 */
public class SaveMovementResponse {
    /**
     * One id per movement sent, matched by position. May be null.
     */
    ArrayList<Long> movementIds;

    public ArrayList<Long> getMovementIds() {
        return movementIds;
    }
}
