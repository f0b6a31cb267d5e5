package com.uc.base.wa;

import java.util.HashMap;

/**
 * Stats waiting to be sent as "status/flush" events of the "wa" category. getPendingStats hands
 * them out once.
 */
final class StatFlusher {
    private static final HashMap<String, String> pendingStats = new HashMap<String, String>();
    private static volatile boolean pending = false;

    private StatFlusher() {
    }

    /**
     * True when a flush was asked for, so the next trigger flushes at once.
     */
    static boolean isPending() {
        return pending;
    }

    static void clearPending() {
        pending = false;
    }

    static HashMap<String, String> getPendingStats() {
        synchronized (pendingStats) {
            HashMap<String, String> stats = new HashMap<String, String>(pendingStats);
            pendingStats.clear();
            return stats;
        }
    }
}
