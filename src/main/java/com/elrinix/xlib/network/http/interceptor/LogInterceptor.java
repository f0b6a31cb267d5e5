package com.elrinix.xlib.network.http.interceptor;

/**
 * Request log settings.
 */
public final class LogInterceptor {

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }
}
