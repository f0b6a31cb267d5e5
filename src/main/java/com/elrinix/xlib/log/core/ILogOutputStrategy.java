package com.elrinix.xlib.log.core;

/**
 * Where a printed message goes (logcat, a file, ...).
 */
public interface ILogOutputStrategy {

    boolean isLoggable(int level, String tag, String message);

    void log(int priority, String tag, String message);
}
