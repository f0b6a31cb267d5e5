package com.uc.base.wa.cache;

import com.uc.base.wa.WaEntry;

/**
 * The record store of one category.
 */
public interface WaCacheInterface {
    /**
     * Records are then kept in the related category's store.
     */
    void setRelatedCache(WaCacheInterface related);

    /**
     * Sends one record at once, on the calling thread.
     */
    void uploadData(WaCacheItemInterface item, WaEntry.IUploadCallback callback, boolean realtime,
                    StatItemInfo info, CacheData data, String[] pairs);

    /**
     * Keeps one record for the next upload.
     */
    void putData(WaCacheItemInterface item, StatItemInfo info, CacheData data, String[] pairs);

    /**
     * Writes the kept records to a file of the upload directory.
     */
    void flush();
}
