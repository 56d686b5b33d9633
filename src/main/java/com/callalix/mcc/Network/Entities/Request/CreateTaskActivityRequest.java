/*
 * Collects the fields for creating a task activity through setters only; with no getters, callers
 * outside this package cannot read the values back through this class.
 */
package com.callalix.mcc.Network.Entities.Request;

import com.callalix.mcc.Models.Task;

public class CreateTaskActivityRequest {
    String additionalNotes;
    String staffCode;
    /**
     * A boxed Integer, so it can stay null when never set, while the primitive taskId reads 0 in
     * that case.
     */
    Integer fleetCode;
    /**
     * Both date-times are plain strings, and no format is parsed or checked here.
     */
    String assignedAtDateTime;
    String dueDateTime;
    Task task;
    long taskId;

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public void setAdditionalNotes(String additionalNotes) {
        this.additionalNotes = additionalNotes;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public void setFleetCode(Integer fleetCode) {
        this.fleetCode = fleetCode;
    }

    public void setAssignedAtDateTime(String assignedAtDateTime) {
        this.assignedAtDateTime = assignedAtDateTime;
    }

    public void setDueDateTime(String dueDateTime) {
        this.dueDateTime = dueDateTime;
    }
}
