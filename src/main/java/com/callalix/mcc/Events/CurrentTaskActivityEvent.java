package com.callalix.mcc.Events;

/**
 * Tells the task detail screen that a task activity has changed.
 */
public class CurrentTaskActivityEvent {
    /**
     * Set once in the constructor and only read afterwards.
     */
    int taskActivityId;

    public CurrentTaskActivityEvent(int taskActivityId) {
        this.taskActivityId = taskActivityId;
    }

    public int getTaskActivityId() {
        return taskActivityId;
    }
}
