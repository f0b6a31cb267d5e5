/*
 * Process-wide singleton that keeps remote content entries in memory, mirrors them as JSON into
 * Storage and refreshes them from the server on a single background executor. refresh sends the
 * stored eTag and applies deletions. Depending on the HTTP status it then replaces, clears or
 * keeps the data and notifies listeners. On other statuses or any exception it starts a
 * NetworkMonitor that retries later, and a later success tears that monitor down. getResult reads
 * the cache, checks the entry's time window, turns its JSON items into string maps and queues a
 * FetchKeysTask for an expired key. config, storage and prefs are public fields that must be set
 * before refresh or getResult run.
 */
package com.elrinix.xlib.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrinix.xlib.cms.proto.CmsAllQuery;
import com.elrinix.xlib.cms.proto.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmsRemoteConfig {
    public CmsConfig config;
    /**
     * Non-null only while retrying after a failed fetch; refresh and FetchKeysTask create and
     * clear it from their executor tasks.
     */
    NetworkMonitor networkMonitor;
    public Storage storage;
    public Poller poller;
    /**
     * Entry reads and writes synchronize on this map itself.
     */
    Map<String, CmsData> cache = new HashMap<>();
    /**
     * Copy-on-write, so adding or removing a listener during a notification loop does not disturb
     * the loop.
     */
    List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Single thread, so refreshes, key fetches, downloads and first listener callbacks run one at
     * a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * volatile lets double-checked getInstance publish a fully constructed object to other
     * threads.
     */
    private static volatile CmsRemoteConfig instance;

    public static CmsRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (CmsRemoteConfig.class) {
                if (instance == null) {
                    instance = new CmsRemoteConfig();
                }
            }
        }

        return instance;
    }

    private CmsRemoteConfig() {
    }

    /**
     * Holds "eTag" and "fetchTimes"; refresh and FetchKeysTask dereference it, so it must be set
     * first.
     */
    public SharedPreferences prefs;

    public static final class CmsConfig {

        public CmsConfig(Context context, List<CmsConditionGenerator> generators, String cacheDir, long retry,
                boolean debug, HttpClient httpClient, long cacheTime, boolean enabled) {
            this.context = context;
            this.generators = generators;
            this.cacheDir = cacheDir;
            this.retryInterval = retry;
            this.debug = debug;
            this.httpClient = httpClient;
            this.cacheTime = cacheTime;
            this.enabled = enabled;
        }

        public boolean debug = false;

        public final static class ConfigBuilder {
            public Context context;
            public List<CmsConditionGenerator> generators = new ArrayList<>();
            public String cacheDir;
            public long retryInterval;
            public boolean debug = false;
            public HttpClient httpClient;
            public long cacheTime = 21600000L;
            public boolean enabled = true;
            private String productId;

            public ConfigBuilder(Context context, String productId) {
                // Keeps the application context rather than the one passed in, so a short-lived
                // context is not retained.
                this.context = context.getApplicationContext();
                this.productId = productId;
                // Every builder starts with the default generator; more can be appended to
                // generators.
                generators.add(new DefaultConditionGenerator(this.context, this.productId));
            }
        }

        public Context context;
        public List<CmsConditionGenerator> generators;
        /**
         * Package-private; CmsData.getFile resolves entry directories under it.
         */
        String cacheDir;
        public long retryInterval;
        public HttpClient httpClient;
        public long cacheTime;
        public boolean enabled;
    }

    public final void refresh() {
        executor.execute(new Runnable() {
            @Override public final void run() {
                //noinspection ConstantConditions
                try {
                    // The stored eTag, or the literal text "null" when none is stored, goes with
                    // the query, and the returned tag is saved before the status is examined.
                    CmsAllQuery.AllQueryResult result = CmsAllQuery.queryAll(prefs.getString("eTag", "null"));
                    Log.i("CmsRemoteConfig", result.toString());
                    prefs.edit().putString("eTag", result.etag).apply();

                    // Deletions apply before the status check, so they take effect even on a 304
                    // or a failure status.
                    List<String> deletes = result.getDeleteList();
                    if (deletes != null && deletes.size() > 0) {
                        synchronized (cache) {
                            for (String key : deletes) {
                                cache.remove(key);
                                storage.remove(key);
                            }
                        }
                    }

                    int httpCode = result.getHttpCode();
                    // 200 OK: storage and cache are rebuilt from the reply alone, so any key
                    // missing from it is dropped.
                    if (httpCode == 200) {
                        prefs.edit().putLong("fetchTimes", System.currentTimeMillis()).apply();
                        // Any handled status ends retrying. The poller's receiver and alarm are
                        // released, connectivity listening stops, and the field is cleared so a
                        // later failure starts a fresh monitor.
                        if (networkMonitor != null) {
                            Poller monitorPoller = networkMonitor.poller;
                            if (monitorPoller.scheduled) {
                                monitorPoller.context.unregisterReceiver(monitorPoller.receiver);
                                monitorPoller.alarmManager.cancel(monitorPoller.pendingIntent);
                                monitorPoller.scheduled = false;
                            }
                            networkMonitor.stop();
                            networkMonitor = null;
                        }

                        Map<String, CmsData> dataMap = result.getCmsDataMap();
                        // Storage is cleared and refilled before the cache is swapped, so a stored
                        // key set matches the reply.
                        storage.clear();

                        for (Map.Entry<String, CmsData> entry : dataMap.entrySet()) {
                            storage.put(entry.getKey(), entry.getValue().toJsonString());
                        }
                        synchronized (cache) {
                            cache.clear();
                            if (dataMap != null) {
                                cache.putAll(dataMap);
                            }
                        }
                    } else if (httpCode == 204) {
                        prefs.edit().putLong("fetchTimes", System.currentTimeMillis()).apply();
                        if (networkMonitor != null) {
                            Poller monitorPoller = networkMonitor.poller;
                            if (monitorPoller.scheduled) {
                                monitorPoller.context.unregisterReceiver(monitorPoller.receiver);
                                monitorPoller.alarmManager.cancel(monitorPoller.pendingIntent);
                                monitorPoller.scheduled = false;
                            }
                            networkMonitor.stop();
                            networkMonitor = null;
                        }

                        storage.clear();
                        synchronized (cache) {
                            cache.clear();
                        }
                    } else if (httpCode == 304) {
                        prefs.edit().putLong("fetchTimes", System.currentTimeMillis()).apply();
                        if (networkMonitor != null) {
                            Poller monitorPoller = networkMonitor.poller;
                            if (monitorPoller.scheduled) {
                                monitorPoller.context.unregisterReceiver(monitorPoller.receiver);
                                monitorPoller.alarmManager.cancel(monitorPoller.pendingIntent);
                                monitorPoller.scheduled = false;
                            }
                            networkMonitor.stop();
                            networkMonitor = null;
                        }
                    } else {
                        // Any other status starts one retry monitor unless one is already running.
                        if (networkMonitor == null) {
                            networkMonitor = new NetworkMonitor(config.context);
                            networkMonitor.start();
                        }
                    }

                    // Listeners hear only about changes (200 or 204), not about 304 or failures.
                    if (httpCode == 200 || httpCode == 204) {
                        if (listeners.size() > 0) {
                            for (UpdateListener listener : listeners) {
                                listener.onUpdated();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (networkMonitor == null) {
                        networkMonitor = new NetworkMonitor(config.context);
                        networkMonitor.start();
                    }
                }
            }
        });
    }

    /**
     * Returns 0 when usable, 1 when not yet started and 2 when expired. Only TEMPORARY entries are
     * checked, so a PERMANENT one is always 0. Times are compared in seconds. Example: startTime
     * 100, endTime 200 and now 150 gives 0. With now 250 it gives 2, removes the stored copy and
     * deletes the files listed directly in the entry directory. The in-memory cache is left
     * untouched.
     */
    final int checkStatus(String key, CmsData data) {
        int status = 0;
        //checkTime if need fetch new
        if (data.type == CmsData.Type.TEMPORARY) {
            long now = System.currentTimeMillis() / 1000;
            if (data.startTime > now) {
                //not started yet
                status = 1;
            } else if (data.endTime < now) {
                storage.remove(key);
                //delete file
                File file = data.getFile();
                File[] files = file != null ? file.listFiles() : null;
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        f.delete();
                    }
                }
                //expired
                status = 2;
            }
        }

        return status;
    }

    public final CmsResult getResult(String key) {
        CmsData data;
        // The lock covers only the lookup; status checks and item copying run outside it.
        synchronized (cache) {
            data = cache.get(key);
        }

        // A new result is always returned, empty when the key is missing, not yet started or
        // expired, so callers never get null.
        CmsResult result = new CmsResult();
        // fetch again when the data has expired
        if (data != null) {
            int status = checkStatus(key, data);
            if (status == 0) {
                result.data = data;

                JSONArray jsonItems = result.data.items;
                if (jsonItems != null && jsonItems.length() > 0) {
                    // Each object element becomes a flat string map and other elements are
                    // skipped. Example: {"img":"a.png","n":3} gives img→"a.png" and n→"3" through
                    // optString.
                    for (int i = 0; i < jsonItems.length(); i++) {
                        JSONObject jItem = jsonItems.optJSONObject(i);
                        if (jItem != null) {
                            Map<String, String> item = new HashMap<>();
                            Iterator<String> it = jItem.keys();
                            while (it.hasNext()) {
                                String keyt = it.next();
                                item.put(keyt, jItem.optString(keyt));
                            }
                            result.items.add(item);
                        }
                    }
                }
            }

            // An expired key is fetched again in the background; this call still returns an empty
            // result, and listeners hear when that fetch ends with 200 or 404.
            if (status == 2) {
                String[] keys = new String[] {
                        key
                };
                executor.execute(new FetchKeysTask(this, keys));
            }
        }

        return result;
    }

    public final CmsRemoteConfig addListener(final UpdateListener listener) {
        this.listeners.add(listener);

        // If the cache already holds entries, the new listener is called once on the executor,
        // after any tasks already queued, so a late listener still learns of loaded data.
        this.executor.execute(new Runnable() {
            @Override public final void run() {
                if (cache.size() > 0) {
                    listener.onUpdated();
                }
            }
        });
        return this;
    }

    public final CmsRemoteConfig removeListener(UpdateListener listener) {
        this.listeners.remove(listener);
        return this;
    }
}
