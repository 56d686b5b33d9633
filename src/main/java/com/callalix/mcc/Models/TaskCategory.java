package com.callalix.mcc.Models;

/**
 * The category of a task.
 */
public class TaskCategory {
    /**
     * There is no setter, so this stays false unless the object is filled from data.
     */
    boolean isMovement;

    public boolean isMovement() {
        return isMovement;
    }
}
