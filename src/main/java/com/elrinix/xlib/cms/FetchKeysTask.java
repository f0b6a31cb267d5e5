/*
 * Fetches a given set of keys from the server and merges the reply into the shared cache and
 * storage; getResult queues it on the config executor when an entry has expired. Deletions from
 * the reply are applied first. Then 200 merges the returned entries, 404 drops every requested key
 * and 304 keeps the data. Any of those three ends the retry monitor, while other statuses or
 * exceptions start one. Unlike refresh, a 200 here never clears entries that were not requested.
 */
package com.elrinix.xlib.cms;

import android.util.Log;

import com.elrinix.xlib.cms.proto.CmsQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class FetchKeysTask implements Runnable {
    final String[] keys;
    final CmsRemoteConfig remote;

    FetchKeysTask(CmsRemoteConfig remote, String[] keys) {
        this.remote = remote;
        this.keys = keys;
    }

    @Override
    public final void run() {
        try {
            List<String> listKeys = new ArrayList<>();
            // The array is copied into a list, which feeds both the query and the 404 branch.
            Collections.addAll(listKeys, this.keys);

            CmsQuery.QueryResult result = CmsQuery.fetchResources(listKeys);
            Log.i("CmsRemoteConfig", result.toString());

            // Deleted keys leave both cache and storage, whatever the status turns out to be.
            List<String> deletes = result.getDeleteList();
            if (deletes != null && deletes.size() > 0) {
                synchronized (this.remote.cache) {
                    for (String key : deletes) {
                        this.remote.cache.remove(key);
                        this.remote.storage.remove(key);
                    }
                }
            }

            int httpCode = result.getHttpCode();
            // 200 OK: returned entries overwrite same-key entries and everything else stays.
            // Storage writes happen under the cache lock, so no other cache user sees the two out
            // of step.
            if (httpCode == 200) {
                this.remote.prefs.edit().putLong("fetchTimes", System.currentTimeMillis()).apply();
                // Same teardown as refresh: release the poller's receiver and alarm, stop
                // connectivity listening and clear the field, so a later failure creates a new
                // monitor.
                if (this.remote.networkMonitor != null) {
                    Poller monitorPoller = this.remote.networkMonitor.poller;
                    if (monitorPoller.scheduled) {
                        monitorPoller.context.unregisterReceiver(monitorPoller.receiver);
                        monitorPoller.alarmManager.cancel(monitorPoller.pendingIntent);
                        monitorPoller.scheduled = false;
                    }
                    this.remote.networkMonitor.stop();
                    this.remote.networkMonitor = null;
                }

                Map<String, CmsData> dataMap = result.getCmsDataMap();
                synchronized (this.remote.cache) {
                    if (dataMap != null) {
                        this.remote.cache.putAll(dataMap);
                    }
                    for (Map.Entry<String, CmsData> entry : dataMap.entrySet()) {
                        this.remote.storage.put(entry.getKey(), entry.getValue().toJsonString());
                    }
                }
            } else if (httpCode == 404) {
                // not found: drop the requested keys locally
                this.remote.prefs.edit().putLong("fetchTimes", System.currentTimeMillis()).apply();
                if (this.remote.networkMonitor != null) {
                    Poller monitorPoller = this.remote.networkMonitor.poller;
                    if (monitorPoller.scheduled) {
                        monitorPoller.context.unregisterReceiver(monitorPoller.receiver);
                        monitorPoller.alarmManager.cancel(monitorPoller.pendingIntent);
                        monitorPoller.scheduled = false;
                    }
                    this.remote.networkMonitor.stop();
                    this.remote.networkMonitor = null;
                }

                // Every requested key is removed: keys {a, b} remove both a and b from cache and
                // storage, even if only one existed.
                synchronized (this.remote.cache) {
                    for (String key : listKeys) {
                        this.remote.cache.remove(key);
                        this.remote.storage.remove(key);
                    }
                }
            } else if (httpCode == 304) {
                // 304 Not Modified: existing entries stay; only the fetch time is recorded.
                this.remote.prefs.edit().putLong("fetchTimes", System.currentTimeMillis()).apply();
                if (this.remote.networkMonitor != null) {
                    Poller monitorPoller = this.remote.networkMonitor.poller;
                    if (monitorPoller.scheduled) {
                        monitorPoller.context.unregisterReceiver(monitorPoller.receiver);
                        monitorPoller.alarmManager.cancel(monitorPoller.pendingIntent);
                        monitorPoller.scheduled = false;
                    }
                    this.remote.networkMonitor.stop();
                    this.remote.networkMonitor = null;
                }
            } else {
                // Other statuses start a monitor unless one is already retrying.
                if (this.remote.networkMonitor == null) {
                    this.remote.networkMonitor = new NetworkMonitor(this.remote.config.context);
                    this.remote.networkMonitor.start();
                }
            }

            // Listeners are told only when data changed (200 or 404); the loop iterates a snapshot
            // of the copy-on-write list.
            if (httpCode == 200 || httpCode == 404) {
                if (this.remote.listeners.size() > 0) {
                    synchronized (this.remote.listeners) {
                        for (UpdateListener listener : this.remote.listeners) {
                            listener.onUpdated();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and handled like an unexpected status, starting the retry
            // monitor if none exists.
            e.printStackTrace();

            if (this.remote.networkMonitor == null) {
                this.remote.networkMonitor = new NetworkMonitor(this.remote.config.context);
                this.remote.networkMonitor.start();
            }
        }
    }
}
