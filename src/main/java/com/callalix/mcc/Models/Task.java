/*
 * Data holder for a task definition: name, standard time, description, TaskTypes type, approval
 * and active flags, a category given both as an id and as a TaskCategory object, and an ETA flag.
 * Setters store values unchanged. The id and the TaskCategory object are independent fields, so
 * nothing keeps taskCategoryId in step with taskCategory.
 */
package com.callalix.mcc.Models;

import com.callalix.mcc.Enums.TaskTypes;

public class Task {
    long id;
    String name;
    double standardTime;
    String description;
    TaskTypes taskType;
    /**
     * These are boxed Booleans that can be null, and their getters return them as is, so unboxing
     * an unset value throws NullPointerException.
     */
    Boolean isApprovalRequired;
    Boolean isActive;
    int taskCategoryId;
    TaskCategory taskCategory;
    boolean shouldCalculateEta;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public double getStandardTime() {
        return standardTime;
    }

    public String getDescription() {
        // Maps a null description to "", so callers can use the result without a null check.
        if (description == null)
            return "";
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getApprovalRequired() {
        return isApprovalRequired;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TaskTypes getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskTypes taskType) {
        this.taskType = taskType;
    }

    public int getTaskCategoryId() {
        return taskCategoryId;
    }

    public void setTaskCategoryId(int taskCategoryId) {
        this.taskCategoryId = taskCategoryId;
    }

    public TaskCategory getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(TaskCategory taskCategory) {
        this.taskCategory = taskCategory;
    }

    public boolean isShouldCalculateEta() {
        return shouldCalculateEta;
    }

    public void setShouldCalculateEta(boolean shouldCalculateEta) {
        this.shouldCalculateEta = shouldCalculateEta;
    }

    @Override
    public String toString() {
        return name;
    }
}
