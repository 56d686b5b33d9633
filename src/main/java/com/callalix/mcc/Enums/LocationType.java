/*
 * Two location kinds with no attached id, so Gson writes them by constant name.
 */
package com.callalix.mcc.Enums;

public enum LocationType {
    Simple,
    Merged
}
