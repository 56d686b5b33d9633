/*
 * Holds notes and a Date for one task activity id, which has no setter. The setter keeps the
 * caller's Date object, so mutating it later changes this log.
 */
package com.callalix.mcc.Models;

import java.util.Date;

public class TaskLog {
    long taskActivityId;
    Date dateAndTime;
    String notes;

    public void setDateAndTime(Date dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getDateAndTime() {
        return dateAndTime;
    }

    public String getNotes() {
        return notes;
    }

    public long getTaskActivityId() {
        return taskActivityId;
    }
}
