/*
 * Keeps one window per integer type in a process-wide singleton. A window is created lazily on the
 * first showWindow for its type and shown on the most recently resumed activity.
 * WindowLifecycleCallbacks keeps that activity current and shows every stored window again on each
 * resume. When an activity is destroyed, its windows are only dismissed from it and stay stored.
 * dismissWindow calls dismissAll and removes the type, so the next showWindow for that type builds
 * a new window.
 */
package com.elrinix.biubiu.floatwindow.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elrinix.biubiu.floatwindow.impl.upload.share.UploadResultWindow;
import com.elrinix.biubiu.floatwindow.impl.upload.uploading.UploadFloatWindowManager;
import com.elrinix.common.util.collection.CollectionUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class FloatWindowManager {
    private static FloatWindowManager sInstance = new FloatWindowManager();
    /**
     * Set on every activity resume by WindowLifecycleCallbacks. showWindow reads it, so it must be set
     * before the first call.
     */
    WeakReference<Activity> activityRef;
    /**
     * Keyed by window type. It is package-visible so the lifecycle callbacks can walk it.
     */
    Map<Integer, IFloatWindow> windows = new HashMap();

    public static FloatWindowManager getInstance() {
        return sInstance;
    }

    private FloatWindowManager() {
    }

    public final void showWindow(int type) {
        IFloatWindow window = this.windows.get(Integer.valueOf(type));
        Activity activity = this.activityRef.get();
        // Nothing is created or shown unless there is a live activity that is not finishing.
        if (activity != null && !activity.isFinishing()) {
            if (window == null) {
                window = null;
                // Type 1 maps to UploadFloatWindowManager and type 2 to UploadResultWindow. The
                // new window is stored so later calls reuse it.
                switch (type) {
                    case 1:
                        window = new UploadFloatWindowManager();
                        break;
                    case 2:
                        window = new UploadResultWindow();
                        break;
                }
                this.windows.put(Integer.valueOf(type), window);
            }
            window.show(activity);
        }
    }

    public final void dismissWindow(int type) {
        IFloatWindow window = this.windows.get(Integer.valueOf(type));
        if (window != null) {
            window.dismissAll();
            // Removing the entry after dismissAll means the next showWindow for this type creates
            // a fresh window.
            this.windows.remove(Integer.valueOf(type));
        }
    }

    public final IFloatWindow getWindow(int type) {
        return this.windows.get(Integer.valueOf(type));
    }

    public static final class WindowLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        final FloatWindowManager manager;

        public WindowLifecycleCallbacks(FloatWindowManager manager) {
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
            // The resumed activity becomes the target, and each stored type is shown on it. Those
            // windows already exist, so showWindow finds them and creates none.
            this.manager.activityRef = new WeakReference(activity);
            CollectionUtil.walkMap(this.manager.windows, new CollectionUtil.MapVisitor() {
                @Override
                public final void walk(Object key, Object value) {
                    WindowLifecycleCallbacks.this.manager.showWindow(((Integer) key).intValue());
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
            // Each stored window is told to dismiss from the destroyed activity only. The entries
            // stay in the map, so the next resume shows them again.
            CollectionUtil.walkMap(this.manager.windows, new CollectionUtil.MapVisitor() {
                @Override
                public final void walk(Object key, Object value) {
                    if (value != null) {
                        FloatWindowManager floatWindowManager = WindowLifecycleCallbacks.this.manager;
                        int type = ((Integer) key).intValue();
                        IFloatWindow window = floatWindowManager.windows.get(Integer.valueOf(type));
                        if (window != null) {
                            window.dismiss(destroyedActivity);
                        }
                    }
                }
            });
        }
    }
}
