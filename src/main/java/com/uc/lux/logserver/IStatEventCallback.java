package com.uc.lux.logserver;

import java.util.Map;

/**
 * Receives the upload statistics of the backflow.
 */
public interface IStatEventCallback {

    enum StatEventEnum {
        STAT_UPL_SUCC,
        STAT_UPL_FAILED,
        STAT_UPL_DELETE
    }

    void onStatEvent(StatEventEnum event, Map<String, Object> params);
}
