package com.elrinix.biubiu.base.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elrinix.biubiu.base.shortcutbadger.Badger;
import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * Apex launcher: a counter broadcast.
 */
public class ApexHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        intent.putExtra("package", cn.getPackageName());
        intent.putExtra("count", count);
        intent.putExtra("class", cn.getClassName());
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.anddoes.launcher");
    }
}
