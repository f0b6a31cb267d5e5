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
 * Nova launcher (TeslaUnread): a row in its unread-count provider.
 */
public class NovaBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        ContentValues values = new ContentValues();
        values.put("tag", cn.getPackageName() + "/" + cn.getClassName());
        values.put("count", count);
        context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), values);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.teslacoilsw.launcher");
    }
}
