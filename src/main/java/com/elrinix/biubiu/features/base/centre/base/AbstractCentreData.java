/*
 * Base for centre items that keeps the last sync time in a field starting at 0 and leaves getId to
 * subclasses.
 */
package com.elrinix.biubiu.features.base.centre.base;

public abstract class AbstractCentreData implements ICentreData {

    private long lastSyncTime = 0;

    @Override
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
