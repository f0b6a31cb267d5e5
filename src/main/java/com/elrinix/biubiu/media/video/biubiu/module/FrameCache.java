/*
 * Keeps decoded thumbnails in one process-wide LRU cache and relays extraction results.
 * onRetrieveDone posts the result through ThreadUtil, stores any non-null bitmap under buildKey
 * and forwards it to the listener given at construction; null results are dropped. cancelAll
 * detaches, cancels and empties every FrameRetriever in retrievers, then forgets them.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.HashMap;

public final class FrameCache implements IRetrieveFrameListener {
    /**
     * One eighth of the maximum heap, in bytes, because sizeOf counts bytes. Example: a 256 MB
     * heap allows about 32 MB of bitmaps.
     */
    private static final int maxCacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8);

    // <key, Bitmap>
    public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(maxCacheBytes) {
        @Override
        protected final int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public HashMap<String, FrameRetriever> retrievers = new HashMap<>();

    private IRetrieveFrameListener listener;

    public FrameCache(IRetrieveFrameListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves out index and crop, so one key names a whole series of frames.
     */
    public static String buildBaseKey(FrameRequest request) {
        StringBuilder keyBuilder = new StringBuilder(request.path);
        keyBuilder.append(request.startMs).append(request.endMs)
                .append(request.stepMs).append(request.count);
        return keyBuilder.toString();
    }

    /**
     * 根据对应帧请求，构建缓存key
     */
    public static String buildKey(FrameRequest request) {
        // Adds the index and the crop rect's string form, giving one entry per thumbnail and crop.
        StringBuilder keyBuilder = new StringBuilder(request.path);
        keyBuilder.append(request.startMs).append(request.endMs)
                .append(request.stepMs).append(request.count)
                .append(request.index).append(request.clipRect);

        return keyBuilder.toString();
    }

    public final void cancelAll() {
        if (!CollectionUtil.isMapEmpty(retrievers)) {
            for (FrameRetriever retriever : retrievers.values()) {
                // Clearing the listener stops results that are still in flight from being
                // delivered. The cancelled flag ends the worker loop at its next check.
                retriever.listener = null;
                retriever.cancelled = true;
                retriever.pending.clear();
            }
            retrievers.clear();
        }
    }

    public static void evictAll() {
        bitmapCache.evictAll();
    }

    @Override
    public final void onRetrieveDone(final FrameRequest request, final Bitmap bitmap) {
        // The cache write and the listener call both happen inside the posted runnable, not on the
        // calling thread.
        ThreadUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (bitmap != null) {
                    bitmapCache.put(FrameCache.buildKey(request), bitmap);
                    if (listener != null) {
                        listener.onRetrieveDone(request, bitmap);
                    }
                }
            }
        });
    }
}
