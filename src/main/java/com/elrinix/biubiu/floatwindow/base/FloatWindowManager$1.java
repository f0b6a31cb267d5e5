package com.elrinix.biubiu.floatwindow.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elrinix.common.util.collection.CollectionUtil;

import java.lang.ref.WeakReference;

/**
 * Lifecycle hooks that make the stored windows follow whichever activity is in the foreground.
 */
public final class FloatWindowManager$1 implements Application.ActivityLifecycleCallbacks {
    final FloatWindowManager manager;

    public FloatWindowManager$1(FloatWindowManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Each resume replaces the reference, so showWindow targets the newly resumed activity.
        this.manager.activityRef = new WeakReference(activity);
        // Shows every stored window again on the activity that just resumed.
        CollectionUtil.walkMap(this.manager.windows, new CollectionUtil.MapVisitor() {
            @Override
            public final void walk(Object key, Object value) {
                FloatWindowManager$1.this.manager.showWindow(((Integer) key).intValue());
            }
        });
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(final Activity destroyedActivity) {
        // Each window is dismissed from the destroyed activity only. The entry stays in the map,
        // so the window shows again on the next resume.
        CollectionUtil.walkMap(this.manager.windows, new CollectionUtil.MapVisitor() {
            @Override
            public final void walk(Object key, Object value) {
                if (((IFloatWindow) value) != null) {
                    FloatWindowManager floatWindowManager = FloatWindowManager$1.this.manager;
                    int type = ((Integer) key).intValue();
                    Activity activity = destroyedActivity;
                    IFloatWindow window = floatWindowManager.windows.get(Integer.valueOf(type));
                    if (window != null) {
                        window.dismiss(activity);
                    }
                }
            }
        });
    }
}
