package com.garbeto.media.codec;

/**
 * Collects device metrics (GL renderer and version). Values are written to the log only.
 */
public final class MetricsReporter {

    private static final MetricsReporter sInstance = new MetricsReporter();

    private MetricsReporter() {
    }

    public static MetricsReporter getInstance() {
        return sInstance;
    }

    public void report(String key, String value) {
        Logger.debug("MetricsReporter", key + "=" + value);
    }
}
