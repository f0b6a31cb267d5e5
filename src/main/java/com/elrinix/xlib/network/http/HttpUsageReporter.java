package com.elrinix.xlib.network.http;

import java.util.Map;

/**
 * Hands the per-call metrics of HttpEventListener to the app's IUsage.
 */
public final class HttpUsageReporter {

    private static IUsage usage;

    public static void setUsage(IUsage u) {
        usage = u;
    }

    static void report(Map<String, String> values) {
        IUsage usage = HttpUsageReporter.usage;
        if (usage != null) {
            usage.log(values);
        }
    }
}
