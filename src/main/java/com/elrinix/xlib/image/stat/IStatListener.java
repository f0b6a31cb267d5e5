package com.elrinix.xlib.image.stat;

import java.util.Map;

/**
 * Receives the statistics of slow image loads (costTime, status, method and the extras).
 */
public interface IStatListener {
    void onStats(Map<String, String> stats);
}
