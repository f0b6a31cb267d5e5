package com.elrinix.xlib.network.http.statistics;

/**
 * Timing of one request, filled by RequestCall when statistics are enabled on the builder.
 */
public final class RequestStatistics {
    public String url;
    public long startTime;   // ms, System.currentTimeMillis()
    public long endTime;     // ms
    public long costTime;    // ms
    public int code;         // http status, 0 when no response
    public int retryCount;
    public String exception;
}
