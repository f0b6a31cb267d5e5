/*
 * Turns a loaded batch into upload requests: logs are grouped first by the "ac" field of their
 * JSON data, then within each group by target URL, and each URL group is posted as one
 * {"logs":[...]} body with its ids. Logs without a parseable "ac" are left out of the round.
 * pendingCount is set to the number of grouped logs before any upload starts, and
 * UploadResponseListener counts it down per id to end the round.
 */
package com.uc.lux.logserver;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PendingLogListener implements IBackFlowDataListener {

    /**
     * parent
     */
    final BackflowUploader uploader;
    /**
     * callback
     */
    final StatCallBack callback;

    /**
     * constructor
     */
    PendingLogListener(BackflowUploader uploader, StatCallBack callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(List<LogEntry> logs) {
        // An empty batch ends the round as a failure through prepareSend.
        if (logs == null || logs.size() <= 0) {
            if (callback != null) {
                callback.prepareSend();
            }
            return;
        }

        int groupedCount = 0;

        ConcurrentHashMap<String, List<LogEntry>> groupedLogs = new ConcurrentHashMap<String, List<LogEntry>>();
        for (LogEntry log : logs) {
            try {
				String id = new JSONObject(log.data).getString("ac");
				groupedCount++;
				
				List<LogEntry> groupedLog = groupedLogs.get(id);
                if (groupedLog != null) {
                	groupedLog.add(log);
                } else {
                	groupedLog = new ArrayList<LogEntry>();
                	groupedLog.add(log);
                    groupedLogs.put(id, groupedLog);
                }
			} catch (JSONException e) {}
        }

        if (groupedCount <= 0) {
            if (callback != null) {
                callback.prepareSend();
            }
            return;
        }
        // Set before any doUpload call, so every response decrements the counter for this batch.
        uploader.pendingCount.set(groupedCount);

        for (Map.Entry<String, List<LogEntry>> entry : groupedLogs.entrySet()) {
            if (entry != null) {
                String id = entry.getKey();
                List<LogEntry> list = entry.getValue();
                ConcurrentHashMap<String, List<LogEntry>> classLogs = new ConcurrentHashMap<String, List<LogEntry>>();
                for (LogEntry log : list) {
                    String type = id;
                    String hash = log.urlHash;
                    // A URL stored under the log's urlHash in BackflowSpModel preferences takes
                    // precedence; an empty or missing entry falls back to config.getLogUrl for the
                    // "ac" value and the extra params.
                    SharedPreferences preferences = BackflowSpModel.getModel(uploader.context).preferences;
                    String classType = preferences.getString(hash, "");
                    String url = classType;
                    if (TextUtils.isEmpty(classType)) {
                        url = uploader.config.getLogUrl(type, uploader.extraParams);
                    }

                    // Example: three logs with ac "x", two whose hashes map to stored URL U and
                    // one with no entry, form two requests: U with two logs and the configured URL
                    // for "x" with one.
                    List<LogEntry> keyList = classLogs.get(url);
                    if (keyList == null) {
                        keyList = new ArrayList<LogEntry>();
                        classLogs.put(url, keyList);
                    }
                    keyList.add(log);
                }

                for (Map.Entry<String, List<LogEntry>> classEntry : classLogs.entrySet()) {
                    try {
                        JSONObject json = null;
                        ArrayList<Long> logIds = new ArrayList<Long>();
                        JSONArray logArray = new JSONArray();
                        // json is reused: it holds each log while the array is built, then is
                        // replaced by the wrapper object.
                        for (LogEntry log : classEntry.getValue()) {
                            json = new JSONObject(log.data);
                            logArray.put(json);
                            logIds.add(log.logId);
                        }
                        json = new JSONObject();
                        json.put("logs", logArray);

                        String logJson = json.toString();
                        String url = classEntry.getKey();

                        // UploadResponseListener reads the response object as the list of sent
                        // ids; anything else leaves these ids unreleased.
                        uploader.config.getIUploader().doUpload(url, logJson, new UploadResponseListener(uploader, callback, url), logIds);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onFail(String err) {
    }

}
