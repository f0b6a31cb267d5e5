package com.elrinix.xlib.network.http;

/**
 * Handle of an enqueued request.
 */
public interface Cancelable {
    void cancel();
}
