package com.elrinix.xlib.network.http.statistics;

/**
 * Client-wide sink of request statistics.
 *
 * @param <T> the request type
 */
public interface NetworkStat<T> {
    void onStat(T request, RequestStatistics statistics);
}
