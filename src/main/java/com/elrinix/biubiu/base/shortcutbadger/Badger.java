package com.elrinix.biubiu.base.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;

import java.util.List;

/**
 * One implementation per launcher family; ShortcutBadger uses the first whose supportLaunchers
 * lists an installed home launcher package.
 */
public interface Badger {

    /**
     * <p>Shows the given count as the badge of the app's launcher icon.</p>
     *
     * @param context Context
     * @param cn      Component name of the app's launch activity
     * @param count   Number that should be displayed in the badge.
     * @throws ShortcutBadgeException if the badge could not be set.
     */
    void notifyBadger(Context context, ComponentName cn, int count) throws ShortcutBadgeException;

    /**
     * <p>List of launchers that support this badger.</p>
     *
     * @return Package names of the launchers that this badger supports.
     */
    List<String> supportLaunchers();
}
