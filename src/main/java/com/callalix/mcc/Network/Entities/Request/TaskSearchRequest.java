/*
 * Holds a single keyword string, which stays null until setKeyword is called.
 */
package com.callalix.mcc.Network.Entities.Request;

public class TaskSearchRequest {
    String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
