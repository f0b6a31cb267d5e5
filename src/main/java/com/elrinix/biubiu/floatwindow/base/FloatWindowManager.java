package com.elrinix.biubiu.floatwindow.base;

import android.app.Activity;

import com.elrinix.biubiu.floatwindow.impl.upload.share.UploadResultWindow;
import com.elrinix.biubiu.floatwindow.impl.upload.uploading.UploadFloatWindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Eager singleton. It holds the activity only weakly, so a stored window never keeps a destroyed
 * activity alive.
 */
public final class FloatWindowManager {
    private static FloatWindowManager sInstance = new FloatWindowManager();
    /**
     * Set on every activity resume by FloatWindowManager$1. showWindow reads it, so it must be set
     * before the first call.
     */
    WeakReference<Activity> activityRef;
    Map<Integer, IFloatWindow> windows = new HashMap();

    public static FloatWindowManager getInstance() {
        return sInstance;
    }

    private FloatWindowManager() {
    }

    /**
     * Type 1 is the upload progress window and type 2 is the upload result. Each window is created
     * once and reused. Nothing happens while the activity is gone or finishing.
     */
    public final void showWindow(int type) {
        IFloatWindow window = this.windows.get(Integer.valueOf(type));
        Activity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (window == null) {
                window = null;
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

    /**
     * The entry is removed after dismissAll, so the next showWindow builds a fresh window.
     */
    public final void dismissWindow(int type) {
        IFloatWindow window = this.windows.get(Integer.valueOf(type));
        if (window != null) {
            window.dismissAll();
            this.windows.remove(Integer.valueOf(type));
        }
    }

    public final IFloatWindow getWindow(int type) {
        return this.windows.get(Integer.valueOf(type));
    }
}
