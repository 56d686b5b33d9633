/*
 * Holds the state of one movement in an androidx ViewModel: the current movement, the last
 * replacement movement and the operation validation response. Each has a plain getter and setter.
 * Nothing here loads or checks the values; callers set them, and reset clears all three.
 */
package com.callalix.mcc.ViewModels;

import androidx.lifecycle.ViewModel;

import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;

public class MovementViewModel extends ViewModel {
    MovementInfo currentMovementInfo;

    MovementInfo lastReplacementMovementInfo;

    ValidateOperationResponse movementOperation;

    public MovementInfo getCurrentMovementInfo() {
        return currentMovementInfo;
    }

    public void setCurrentMovementInfo(MovementInfo currentMovementInfo) {
        this.currentMovementInfo = currentMovementInfo;
    }

    public MovementInfo getLastReplacementMovementInfo() {
        return lastReplacementMovementInfo;
    }

    public void setLastReplacementMovementInfo(MovementInfo lastReplacementMovementInfo) {
        this.lastReplacementMovementInfo = lastReplacementMovementInfo;
    }

    public ValidateOperationResponse getMovementOperation() {
        return movementOperation;
    }

    public void setMovementOperation(ValidateOperationResponse movementOperation) {
        this.movementOperation = movementOperation;
    }

    /**
     * Sets all three fields to null so the next movement starts with no leftover state; every
     * getter returns null until it is set again.
     */
    public void reset() {
        currentMovementInfo = null;
        lastReplacementMovementInfo = null;
        movementOperation = null;
    }
}
