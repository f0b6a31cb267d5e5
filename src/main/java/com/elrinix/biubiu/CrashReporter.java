/*
 * Forwards crash header entries and the exit notice to a CrashApi held by the one instance that
 * SingletonHolder.getInstance() returns; each call does nothing while crashApi is null.
 */
package com.elrinix.biubiu;

import android.text.TextUtils;

import com.uc.crashsdk.export.CrashApi;

public final class CrashReporter {
    CrashApi crashApi;

    private CrashReporter() {}
    public static final class SingletonHolder {
        private static final CrashReporter instance = new CrashReporter();
        public static CrashReporter getInstance() { return instance; }
    }

    /**
     * A key or value that is null or empty is dropped instead of being passed on.
     */
    public final void addHeaderInfo(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && crashApi != null) {
            crashApi.addHeaderInfo(key, value);
        }
    }

    public final void notifyExit() {
        if (crashApi != null) {
            crashApi.onExit();
        }
    }
}
