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
 * OPPO launcher: a call on the badge provider.
 */
public class OPPOHomeBadger implements Badger {

    @Override
    public void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", count);
        try {
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                    "setAppBadgeCount", null, extras);
        } catch (Exception e) {
            throw new ShortcutBadgeException("unable to set the OPPO badge", e);
        }
    }

    @Override
    public List<String> supportLaunchers() {
        return Arrays.asList("com.oppo.launcher");
    }
}
