/*
 * Raises the launcher icon's badge count stored in settings by one per run, capped at 9, and
 * applies it. A stored -1 counts as 0. From 3 the badge becomes 4, while 9 stays 9 and is not
 * rewritten.
 */
package com.elrinix.biubiu.shortcut;

import android.content.Context;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.shortcutbadger.ShortcutBadger;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;

public final class ShortcutBadgeRunnable implements Runnable {

    final Context context;

    public ShortcutBadgeRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        int appNumToShow = SharedPreferenceHelper.getSettingHelper(context).getInt("shortcut_red_dot_numb", 0);
        if (appNumToShow == -1) {
            appNumToShow = 0;
        }
        if (appNumToShow < 9) {
            appNumToShow += 1;
            SharedPreferenceHelper.getSettingHelper(context).putInt("shortcut_red_dot_numb", appNumToShow);
        }
        ShortcutBadger.applyCount(AppGlobals.getContext(), appNumToShow);
    }
}
