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
 * ZTE launcher: a call on its corner-mark provider.
 */
public class ZTEHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", count);
        extras.putString("app_badge_component_name", cn.flattenToString());
        context.getContentResolver().call(
                Uri.parse("content://com.android.launcher3.cornermark.unreadbadge"),
                "setAppUnreadCount", null, extras);
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.zte.mifavor.launcher");
    }
}
