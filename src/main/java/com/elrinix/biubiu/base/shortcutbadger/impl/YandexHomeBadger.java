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
 * Yandex launcher: a call on its external badges provider.
 */
public class YandexHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Bundle extras = new Bundle();
        extras.putString("class", cn.getClassName());
        extras.putString("package", cn.getPackageName());
        extras.putString("badges_count", String.valueOf(count));
        context.getContentResolver().call(Uri.parse("content://com.yandex.launcher.badges_external"),
                "setBadgeNumber", null, extras);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.yandex.launcher");
    }
}
