/*
 * Supplies the activity to treat as current: the one held in activityRef if it is still alive,
 * otherwise whatever AppGlobals.getActivity() returns.
 */
package com.elrinix.biubiu;

import android.app.Activity;

import com.elrinix.biubiu.base.AppGlobals;

import java.lang.ref.WeakReference;

public final class CurrentActivityHolder {
    private static CurrentActivityHolder instance = new CurrentActivityHolder();
    /**
     * Weak, so holding it here does not keep a finished activity from being collected.
     */
    WeakReference<Activity> activityRef;
    private CurrentActivityHolder() {}
    public static CurrentActivityHolder getInstance() {return instance;}

    public final Activity getCurrentActivity() {
        Activity ac = null;
        if (this.activityRef != null) {
            ac = activityRef.get();
        }
        if (ac == null) {
            ac = AppGlobals.getActivity();
        }
        return ac;
    }
}
