package com.callalix.mcc.Models;

/**
 * A language the app can show.
 */
public class LanguageItem {
    /**
     * Only the name is held. It is null until setName is called.
     */
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
