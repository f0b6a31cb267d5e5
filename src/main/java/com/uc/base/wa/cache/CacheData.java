package com.uc.base.wa.cache;

import java.util.HashMap;

/**
 * The data of one record: plain fields and a data map. An aggregated record is one already split
 * from another, so its data map is stored as is and not split again.
 */
public final class CacheData {
    public boolean aggregated = false;
    private final HashMap<String, String> fields = new HashMap<String, String>();
    private CacheDataMap dataMap;

    public boolean isValid() {
        return !fields.isEmpty() || (dataMap != null && !dataMap.isEmpty());
    }

    public HashMap<String, String> getFields() {
        return fields;
    }

    /**
     * True when the data map still has to be split into records.
     */
    public boolean hasDataMap() {
        return !aggregated && dataMap != null && !dataMap.isEmpty();
    }

    public CacheDataMap getDataMap() {
        if (dataMap == null) {
            dataMap = new CacheDataMap();
        }
        return dataMap;
    }

    void copyTo(HashMap<String, String> record) {
        record.putAll(fields);
        if (dataMap != null) {
            dataMap.copyTo(record);
        }
    }

    @Override
    public String toString() {
        return fields.toString() + (dataMap == null || dataMap.isEmpty() ? "" : dataMap.toString());
    }
}
