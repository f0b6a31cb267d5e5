/*
 * An item with a string id that keys caches and live data, plus a settable last sync time.
 */
package com.elrinix.biubiu.features.base.centre.base;

public interface ICentreData {

    String getId();

    long getLastSyncTime();

    void setLastSyncTime(long lastSyncTime);
}
