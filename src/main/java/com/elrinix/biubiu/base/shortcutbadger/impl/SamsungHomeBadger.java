package com.elrinix.biubiu.base.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.elrinix.biubiu.base.shortcutbadger.Badger;
import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * Samsung TouchWiz launcher: a row per activity in its badge provider.
 */
public class SamsungHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Uri uri = Uri.parse("content://com.sec.badge/apps?notify=true");
        ContentValues values = new ContentValues();
        values.put("package", cn.getPackageName());
        values.put("class", cn.getClassName());
        values.put("badgecount", count);
        String where = "package=? AND class=?";
        String[] args = new String[]{cn.getPackageName(), cn.getClassName()};
        if (context.getContentResolver().update(uri, values, where, args) <= 0) {
            context.getContentResolver().insert(uri, values);
        }
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher");
    }
}
