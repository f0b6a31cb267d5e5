/*
 * Fills the shared cache from the JSON strings in Storage, skipping entries that fail to parse.
 * checkStatus also drops expired entries from storage, deletes their files and keeps them out of
 * the cache, while entries that have not started yet are still cached.
 */
package com.elrinix.xlib.cms;

import android.util.Log;

import java.util.Map;

public final class LoadLocalTask implements Runnable {
    final CmsRemoteConfig remote;

    public LoadLocalTask(CmsRemoteConfig remote) {
        this.remote = remote;
    }

    @Override
    public final void run() {
        Map<String, String> imageMap = this.remote.storage.all();
        if (imageMap != null && imageMap.size() > 0) {
            synchronized (this.remote.cache) {
                for (Map.Entry<String, String> entry : imageMap.entrySet()) {
                    Log.i("loadLocal", entry.getValue());
                    CmsData data = CmsData.parse(entry.getValue());
                    if (data != null) {
                        int status = this.remote.checkStatus(entry.getKey(), data);
                        // Status 1 entries are kept because getResult rechecks the window on every
                        // read, so they become usable once their start time passes.
                        if (status != 2) {
                            Log.i("CmsRemoteConfig", "loadLocal:" + data.toJsonString());
                            this.remote.cache.put(entry.getKey(), data);
                        }
                    }
                }
            }
        }
    }
}
