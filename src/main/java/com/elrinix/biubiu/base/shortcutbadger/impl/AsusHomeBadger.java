package com.elrinix.biubiu.base.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elrinix.biubiu.base.shortcutbadger.Badger;
import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * Asus launcher: the BADGE_COUNT_UPDATE broadcast with a VIP count.
 */
public class AsusHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", cn.getPackageName());
        intent.putExtra("badge_count_class_name", cn.getClassName());
        intent.putExtra("badge_vip_count", 0);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.asus.launcher");
    }
}
