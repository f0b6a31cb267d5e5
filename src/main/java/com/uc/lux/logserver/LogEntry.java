package com.uc.lux.logserver;

/**
 * One stored log parsed from its JSON record. urlHash defaults to "" rather than null.
 */
public final class LogEntry {
    /**
     * id
     */
    long logId;
    /**
     * data
     */
    String data;
    /**
     * time
     */
    long time;
    /**
     * priority
     */
    String priority;
    /**
     * url hash
     */
    String urlHash = "";
}
