package com.callalix.mcc.Models;

/**
 * A non-revenue movement type of the master data.
 */
public class NRMType {
    /**
     * id and serverId are separate keys of different types; nothing here converts one into the
     * other.
     */
    int id;
    /**
     * Read serverId when matching against server data.
     */
    String serverId;
    String name;
    int category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
