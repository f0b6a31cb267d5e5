package com.elrinix.biubiu.base.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elrinix.biubiu.base.shortcutbadger.Badger;
import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * Launchers that take the generic BADGE_COUNT_UPDATE broadcast.
 */
public class DefaultBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", cn.getPackageName());
        intent.putExtra("badge_count_class_name", cn.getClassName());
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("fr.neamar.kiss", "com.quaap.launchtime", "com.quaap.launchtime_official");
    }
}
