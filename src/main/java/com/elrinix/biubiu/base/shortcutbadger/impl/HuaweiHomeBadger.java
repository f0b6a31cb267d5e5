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
 * Huawei launcher: a call on its settings provider.
 */
public class HuaweiHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Bundle extras = new Bundle();
        extras.putString("package", context.getPackageName());
        extras.putString("class", cn.getClassName());
        extras.putInt("badgenumber", count);
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extras);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.huawei.android.launcher");
    }
}
