package com.elrinix.biubiu.base.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elrinix.biubiu.base.shortcutbadger.Badger;
import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * HTC Sense launcher: a notification broadcast plus a shortcut update.
 */
public class NewHtcHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Intent notification = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        notification.putExtra("com.htc.launcher.extra.COMPONENT", cn.flattenToShortString());
        notification.putExtra("com.htc.launcher.extra.COUNT", count);
        Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcut.putExtra("packagename", cn.getPackageName());
        shortcut.putExtra("count", count);
        context.sendBroadcast(notification);
        context.sendBroadcast(shortcut);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.htc.launcher");
    }
}
