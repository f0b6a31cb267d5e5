/*
 * Names the three outcomes of a permission request, each with a lowercase string value, and maps
 * such strings back to constants.
 */
package com.elrinix.xlib.permission.common;

public enum PermissionState {
    GRANT("grant"),
    DENY_THIS_TIME("deny_this_time"),
    DENY_FOREVER("deny_forever");
    public String value;

    PermissionState(String state) {
        value = state;
    }

    /**
     * Matches value by linear search; null, unknown or differently cased input falls back to
     * DENY_THIS_TIME instead of failing.
     */
    public static PermissionState fromValue(String value) {
        for (PermissionState state : PermissionState.values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return DENY_THIS_TIME;
    }

    ;
}
