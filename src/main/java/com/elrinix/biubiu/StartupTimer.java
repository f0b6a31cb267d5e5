/*
 * Takes four start-up timestamps in a fixed order and reports the gaps between them as one
 * "start_up" event. begin starts a new list holding the first timestamp, and each recordTimestamp
 * appends one more. On the fourth entry it reports and sets the list to null, so later records are
 * ignored until begin runs again.
 */
package com.elrinix.biubiu;

import com.elrinix.biubiu.base.stat.StatReporter;

import java.util.ArrayList;
import java.util.HashMap;

public final class StartupTimer {
    public static ArrayList<Long> timestamps = new ArrayList<>(5);
    public static void begin(long timestamp) {
        timestamps = new ArrayList<>(5);
        timestamps.add(timestamp);
    }
    public static void recordTimestamp(long timestamp) {
        if (timestamps != null) {
            timestamps.add(timestamp);
            if (timestamps.size() >= 4) {
                HashMap<String, String> params = new HashMap<>();
                long appOnCreate = timestamps.get(0).longValue();
                long splashOnCreate = timestamps.get(1).longValue();
                long dataOnFinally = timestamps.get(2).longValue();
                long videoOnFirstScrollCallback = timestamps.get(3).longValue();

                // For example, entries 0, 300, 900 and 1500 give init_time 300, data_get 600 and
                // start_up 1500.
                params.put("init_time", String.valueOf(splashOnCreate - appOnCreate));
                params.put("data_get", String.valueOf(dataOnFinally - splashOnCreate));
                params.put("start_up", String.valueOf(videoOnFirstScrollCallback - appOnCreate));

                StatReporter.reportEvent("app", "start_up", params);
                timestamps.clear();
                timestamps = null;
            }
        }
    }
}
