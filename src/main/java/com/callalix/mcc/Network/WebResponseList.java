package com.callalix.mcc.Network;

import java.util.ArrayList;

/**
 * A list result of the app's server.
 */
public class WebResponseList<T> {
    /**
     * Null if the answer has no items; check before iterating.
     */
    ArrayList<T> items;

    public ArrayList<T> getItems() {
        return items;
    }
}
