package com.uc.base.wa.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.base.wa.app.WaApp;
import com.uc.base.wa.prefs.SharedPrefsUtil;

/**
 * Disables categories on a broadcast from another process (extra "categories", comma-separated).
 * The list is kept in the "wa_ipc" preferences so that a later start reads it back.
 */
public final class WaIpcHelper {
    public static BroadcastReceiver receiver = null;

    private WaIpcHelper() {
    }

    public static final class WaBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String categories = intent == null ? null : intent.getStringExtra("categories");
            SharedPrefsUtil.commitEditor(context.getSharedPreferences("wa_ipc", Context.MODE_PRIVATE)
                    .edit().putString("disabled_categories", categories));
            ConfigManager.setDisabledCategories(categories);
        }
    }

    public static String getDisabledCategories() {
        Context context = WaApp.getContext();
        return context == null ? null
                : context.getSharedPreferences("wa_ipc", Context.MODE_PRIVATE).getString("disabled_categories", null);
    }
}
