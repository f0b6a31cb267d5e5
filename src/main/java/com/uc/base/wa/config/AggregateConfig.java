package com.uc.base.wa.config;

import com.uc.base.wa.WaEntry;

/**
 * The global keys of aggregated records: the dimension keys are read from the registered item
 * into each aggregated record, except those also listed as calculated.
 */
public final class AggregateConfig {
    public static volatile String[] dimension = null;
    public static volatile String[] calculate = null;
    public static volatile WaEntry.AggTmCfg recordPerMinute = WaEntry.AggTmCfg.DISABLE;
    public static volatile String[] pipeChars = null;

    private AggregateConfig() {
    }

    public static void set(String[] dimensionKeys, String[] calculateKeys, WaEntry.AggTmCfg tmCfg, String[] pipeCharKeys) {
        dimension = dimensionKeys;
        calculate = calculateKeys;
        recordPerMinute = tmCfg;
        pipeChars = pipeCharKeys;
    }

    public static boolean isCalculated(String key) {
        String[] keys = calculate;
        if (keys != null) {
            for (String k : keys) {
                if (k.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
