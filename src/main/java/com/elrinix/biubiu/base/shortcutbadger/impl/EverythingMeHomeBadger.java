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
 * EverythingMe launcher: a row in its badger provider.
 */
public class EverythingMeHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        ContentValues values = new ContentValues();
        values.put("package_name", cn.getPackageName());
        values.put("activity_name", cn.getClassName());
        values.put("count", count);
        context.getContentResolver().insert(Uri.parse("content://me.everything.badger/apps"), values);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("me.everything.launcher");
    }
}
