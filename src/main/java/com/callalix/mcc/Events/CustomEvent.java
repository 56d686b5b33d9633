package com.callalix.mcc.Events;

/**
 * A push message handed to the screen that listens for it: its title, body, type and record id.
 */
public class CustomEvent {
    String title;
    String body;
    int type;
    int taskActivityId;

    public CustomEvent(String title, String body, int type, int recordId) {
        this.title = title;
        this.body = body;
        this.type = type;
        // The record id is kept under the name taskActivityId, and that is what getTaskActivityId
        // returns.
        this.taskActivityId = recordId;
    }

    public int getTaskActivityId() {
        return taskActivityId;
    }
}
