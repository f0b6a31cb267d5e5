/*
 * Keeps an ordered queue of at most six URLs handed to the Apollo PreLoader, evicting the oldest
 * when full. preload is synchronized, so queue changes and PreLoader adds happen under the
 * manager's lock. Eviction goes through TrimPolicy, which also drops the parse manager's secondary
 * callback for each evicted key.
 */
package com.elrinix.biubiu.base.video.preload;

import android.text.TextUtils;

import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;
import com.ta.utdid2.android.utils.StringUtils;
import com.uc.apollo.preload.PreLoader;
import com.uc.apollo.preload.PreloadListener;

import java.util.LinkedList;

public final class VideoPreloadManager {
    private static final VideoPreloadManager INSTANCE = new VideoPreloadManager();

    public static VideoPreloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The head holds the oldest task; a re-requested URL moves to the tail, so trimming from the
     * head drops the least recently requested.
     */
    private LinkedList<PreloadTask> preloadQueue = new LinkedList<>();
    private EvictionPolicy evictionPolicy = new TrimPolicy();

    private VideoPreloadManager() {

    }

    /**
     * Returns true only when a new URL is handed to PreLoader; an empty URL or an uninitialized
     * player returns false with no change.
     */
    public synchronized boolean preload(PreloadTask task) {
        if (StringUtils.isEmpty(task.url) || !VideoManager.isInitialized()) {
            return false;
        }
        // Matching is by URL alone, so a repeat URL replaces the old entry at the tail, even under
        // another key, and is not preloaded again.
        if (preloadQueue.contains(task)) {
            preloadQueue.remove(task);
            preloadQueue.add(task);
            return false;
        }

        Logger.debug("vdbg", "VideoPreloadManager preload url=" + task.url);
        // Example: with 6 queued, trim removes 6 - 6 + 1 = 1 from the head, and the add brings the
        // count back to 6.
        if (preloadQueue.size() >= 6) {
            this.evictionPolicy.trim(preloadQueue, preloadQueue.size() - 6 + 1);
        }

        PreLoader.add(task.url, task.url, null, new PreloadListener() {
            @Override
            public void onInfo(String url, int id, int value) {
            }
        });

        preloadQueue.add(task);
        return true;
    }

    private final class TrimPolicy extends EvictionPolicy {
        @Override
        void trim(LinkedList<PreloadTask> list, int n) {
            if (list == null) {
                return;
            }
            // n is clamped so that removeFirst never runs on an empty list.
            if (n > list.size()) {
                n = list.size();
            }
            for (int i = 0; i < n; i++) {
                PreloadTask task = list.removeFirst();
                // Entries without a URL are only dropped from the list.
                if (!TextUtils.isEmpty(task.url)) {
                    PreLoader.remove(task.url);
                    VideoSourceParseManager.getInstance().secondaryCallbacks.remove(task.key);
                }
            }
        }
    }

    private static abstract class EvictionPolicy {
        abstract void trim(LinkedList<PreloadTask> list, int n);

    }

    final class PreloadTask {

        public String key;
        public String url;

        public PreloadTask(String key, String url) {
            this.key = key;
            this.url = url;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PreloadTask) {
                return StringUtil.isEqual(((PreloadTask) obj).url, this.url);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (key != null) {
                return key.hashCode();
            } else {
                return super.hashCode();
            }
        }
    }
}
