package com.elrinix.xlib.cms;

/**
 * Callback run after cached content changes, or once on registration when entries already exist.
 */
public interface UpdateListener {
    void onUpdated();
}
