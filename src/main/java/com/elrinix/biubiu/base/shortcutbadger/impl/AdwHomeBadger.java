package com.elrinix.biubiu.base.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elrinix.biubiu.base.shortcutbadger.Badger;
import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * ADW launcher: a counter broadcast.
 */
public class AdwHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Intent intent = new Intent("org.adw.launcher.counter.SEND");
        intent.putExtra("PNAME", cn.getPackageName());
        intent.putExtra("CNAME", cn.getClassName());
        intent.putExtra("COUNT", count);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("org.adw.launcher", "org.adwfreak.launcher");
    }
}
