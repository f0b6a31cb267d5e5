/*
 * Tracks which stored log ids are in an upload and deletes uploaded entries from the "backflow"
 * preferences, where each log is stored under its id as a decimal string.
 */
package com.uc.lux.logserver;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;

public final class BackflowStore {
    /**
     * Ids of logs being uploaded
     */
    HashSet<Long> inFlightIds = new HashSet<Long>();

    /**
     * 移除上传成功的日志信息
     */
    public static void removeLogs(Context context, ArrayList<Long> logIds) {
        SharedPreferences.Editor edit = getEditor(context);
        for (int i = 0; i < logIds.size(); i++) {
            String log = String.valueOf(logIds.get(i));
            edit.remove(log);
        }
        edit.apply();
    }

    public final void releaseIds(ArrayList<Long> inFlightSended) {
        // Locks the same object that loadPendingLogs holds while marking ids, so releasing and
        // marking never interleave.
        synchronized (this) {
            if (inFlightSended != null) {
                inFlightIds.removeAll(inFlightSended);
            }
        }
    }

    /**
     * Holder for instance
     */
    static final class BackflowStoreHolder {
        /**
         * Holder class: the single store is created when the holder is first touched.
         */
        static BackflowStore instance = new BackflowStore();
    }

    /**
     * Constructor
     */
    private BackflowStore() {

    }

    static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences spInst = com.alibaba.android.newsharedpreferences.SharedPreferencesManager.getSharedPreferences(context, "backflow");
        // Returns null when the preferences manager yields no instance.
        return spInst != null ? spInst.edit() : null;
    }

}
