/*
 * Handles the response to one URL batch: the response object is read as the list of sent log ids,
 * which are released from the in-flight set, and each id counts pendingCount down so the last one
 * ends the round through sendSucc. Success deletes the stored logs; failure keeps them for later
 * rounds but deletes any that have failed too often while the network was up. Both paths report a
 * stat event with the URL.
 */
package com.uc.lux.logserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.lux.api.LuxResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class UploadResponseListener implements LuxResponseListener {

    final BackflowUploader uploader;
    final StatCallBack callback;
    final String url;

    /**
     * constructor
     */
    UploadResponseListener(BackflowUploader uploader, StatCallBack callback, String url) {
        this.uploader = uploader;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void onSuccess(Object obj) {
        ArrayList<Long> sentIds = new ArrayList<Long>();
        // Any other object leaves the list empty, so no ids are released, removed or counted down.
        if (obj instanceof ArrayList<?>) {
            sentIds = (ArrayList<Long>) obj;
        }
        BackflowStore.BackflowStoreHolder.instance.releaseIds(sentIds);
        BackflowStore.removeLogs(uploader.context, sentIds);

        for (long id : sentIds) {
            // Only the decrement that reaches zero calls sendSucc, so the round ends once per
            // batch.
            if (uploader.pendingCount.decrementAndGet() == 0 && callback != null) {
                callback.sendSucc();
            }
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key_counts", sentIds.size());
        map.put("key_logsever_url", url);
        if (uploader.statCallback != null) {
            uploader.statCallback.onStatEvent(IStatEventCallback.StatEventEnum.STAT_UPL_SUCC, map);
        }
    }

    @Override
    public final void onError(String errCode, Object obj) {
        ArrayList<Long> sentIds = new ArrayList<Long>();
        if (obj instanceof ArrayList<?>) {
            sentIds = (ArrayList<Long>) obj;
        }

        BackflowStore.BackflowStoreHolder.instance.releaseIds(sentIds);

        int delCount = 0;
        for (long id : sentIds) {
            if (uploader.pendingCount.decrementAndGet() == 0 && callback != null) {
                callback.sendSucc();
            }
            // Failures without network are not counted against the log, so offline errors never
            // delete it.
            if (!uploader.config.isNetworkConnect()) {
                continue;
            }

            // Example: a log's failures store 1, 2, then 3; on the fourth failure with network it
            // reads 3, its count is cleared and its stored entry deleted.
            int retry = BackflowUploader.retryCounts.get(id) == null ? 0 : BackflowUploader.retryCounts.get(id);
            if (retry >= 3) {// give up after 3 recorded failures
                BackflowUploader.retryCounts.remove(id);
                Context context = uploader.context;
                SharedPreferences.Editor editor = BackflowStore.getEditor(context);
                editor.remove(String.valueOf(id));
                editor.apply();
                delCount++;
                continue;
            }
            BackflowUploader.retryCounts.put(id, ++retry);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key_err_code", errCode);
        map.put("key_logsever_url", url);
        if (uploader.statCallback != null) {
            uploader.statCallback.onStatEvent(IStatEventCallback.StatEventEnum.STAT_UPL_FAILED, map);
        }
        // The delete event reuses the failure map with key_counts added.
        if (delCount > 0) {
            map.put("key_counts", delCount);
            if (uploader.statCallback != null) {
                uploader.statCallback.onStatEvent(IStatEventCallback.StatEventEnum.STAT_UPL_DELETE, map);
            }
        }
    }

}
