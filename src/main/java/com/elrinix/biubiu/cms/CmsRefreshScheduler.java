/*
 * Triggers one remote CMS config refresh, scheduled when video rendering starts or on explicit
 * request. The posted task sets refreshed after calling refresh, which turns later schedule calls
 * and later runs into no-ops.
 */
package com.elrinix.biubiu.cms;

import com.elrinix.biubiu.features.videopage.VideoRenderingStartObserver;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;

public final class CmsRefreshScheduler implements VideoRenderingStartObserver.IVideoRenderingListener {
    private static final CmsRefreshScheduler INSTANCE = new CmsRefreshScheduler();
    public boolean enabled = false;
    private volatile boolean refreshed = false;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!refreshed) {
                CmsRemoteConfig.getInstance().refresh();
                refreshed = true;
            }
        }
    };

    private CmsRefreshScheduler() {
    }

    @Override
    public void onVideoRenderingStart() {
        scheduleRefresh(0);
    }

    public static CmsRefreshScheduler getInstance() {
        return INSTANCE;
    }

    public void scheduleRefresh(long delay) {
        if (!refreshed) {
            // Removing any pending task first keeps at most one queued, so the latest delay
            // replaces earlier ones.
            ThreadUtil.removeRunnable(refreshTask);
            ThreadUtil.postDelayed(0, refreshTask, delay);
        }
    }
}
