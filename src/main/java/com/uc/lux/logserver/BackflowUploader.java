/*
 * Loads a batch of stored logs from the "backflow" preferences and hands them to
 * PendingLogListener for grouping and upload. retryCounts is static and counts failed attempts per
 * log id for UploadResponseListener; pendingCount is set by the listener to the batch size and
 * counted down by responses. Ids picked for a batch are marked in BackflowStore.inFlightIds so
 * overlapping rounds skip them until released.
 */
package com.uc.lux.logserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackflowUploader {
    /**
     * re-try counts
     */
    static final ConcurrentHashMap<Long, Integer> retryCounts = new ConcurrentHashMap<Long, Integer>();
    /**
     * Counter to record upload
     */
    private static AtomicInteger uploadCounter = new AtomicInteger(0);
    /**
     * pending count
     */
    AtomicInteger pendingCount;

    /**
     * context
     */
    Context context;
    /**
     * stat callback
     */
    IStatEventCallback statCallback;
    /**
     * configuration
     */
    ILuxLogserverConfig config;
    /**
     * extra parameters
     */
    Map<String, String> extraParams;

    /**
     * Loads up to 10 stored logs that are not being uploaded and hands them to the listener
     */
    protected final synchronized void loadPendingLogs(final Context context, final StatCallBack callBack) {
        // prepareSend clears the uploading flag and, outside the main process, adds to failCount.
        if (!config.isNetworkConnect()) {
            if (callBack != null) {//if no network, just callback as failed upload
                callBack.prepareSend();
            }
            return;
        }
        BackflowStore store = BackflowStore.BackflowStoreHolder.instance;
        IBackFlowDataListener listener = new PendingLogListener(this, callBack);
        // Holding the store lock makes checking and marking in-flight ids atomic with respect to
        // releaseIds.
        synchronized (store) {
            if (com.alibaba.android.newsharedpreferences.SharedPreferencesManager.getSharedPreferences(context, "backflow") != null) {
                HashMap<String, ?> all = (HashMap<String, ?>) com.alibaba.android.newsharedpreferences.SharedPreferencesManager.getSharedPreferences(context, "backflow")
                        .getAll();
                List<LogEntry> logs = new ArrayList<LogEntry>();
                int count = 0;
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    // Entries with an empty key or empty value are skipped without being marked.
                    if (TextUtils.isEmpty(entry.getKey())
                            || TextUtils.isEmpty((CharSequence) entry.getValue())) {
                        continue;
                    }
                    long logId = 0L;
                    try {
                        logId = Long.parseLong(entry.getKey());
                    } catch (Exception e) {
                        Log.e("BackflowSpModel", e.getMessage());
                    }
                    String value = (String) entry.getValue();
                    // An id already in flight belongs to an earlier round still awaiting a
                    // response.
                    if (store.inFlightIds.contains(logId)) {
                        continue;
                    }
                    store.inFlightIds.add(logId);
                    count++;
                    // Example: with 15 eligible entries, entries 1 to 10 are marked and parsed;
                    // the 11th is marked, the count check fails, it is unmarked and the loop
                    // stops, so 10 ids remain marked. Order follows the HashMap, so which 10 is
                    // not fixed.
                    if (count > 10) {
                        // not part of this batch, so it must not stay marked as in flight
                        store.inFlightIds.remove(logId);
                        break;
                    }
                    LogEntry log = new LogEntry();
                    try {
                        // Missing JSON fields fall back to the optLong/optString defaults, 0 or an
                        // empty string.
                        JSONObject object = new JSONObject(value);
                        long time = object.optLong("time");
                        String priority = object.optString("pri");
                        String data = object.optString("data");
                        String urlHash = object.optString("url_hash");
                        log.logId = logId;
                        log.priority = priority;
                        log.time = time;
                        log.data = data;
                        log.urlHash = urlHash;
                        logs.add(log);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Hands over even an empty list; the listener ends that round through prepareSend.
                listener.onSuccess(logs);
                return;
            }
            listener.onFail("no data");
        }
    }
}
