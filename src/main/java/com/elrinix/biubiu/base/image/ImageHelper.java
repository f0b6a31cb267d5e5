/*
 * Wraps the ImageManager singleton. createRequestConfig stores a Context in it, and both request
 * factories read that Context later, so it must run first. newRequest adds a passthrough URL
 * processor and a listener that sends load stats to StatReporter. clearCache empties the disk
 * cache, the memory cache and the cache folder.
 */
package com.elrinix.biubiu.base.image;

import android.content.Context;
import android.os.Looper;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.xlib.image.ImageManager;
import com.elrinix.xlib.image.request.ImageRequestBuilder;
import com.elrinix.xlib.image.stat.IStatListener;

import java.util.Map;

public final class ImageHelper
{
    public static ImageManager createRequestConfig(final Context context) {
        final ImageManager instance = ImageManager.InstanceHolder.getInstance();
        instance.context = context;
        return instance;
    }

    public static ImageRequestBuilder newRequest(final String url) {
        final ImageManager instance = ImageManager.InstanceHolder.getInstance();
        // The Context comes from the singleton, so it is whatever createRequestConfig stored last.
        final ImageRequestBuilder imageRequestBuilder = new ImageRequestBuilder(instance.context, instance.imageLoader, url);
        imageRequestBuilder.option.mUrlProcessor = new UrlPassthroughProcessor();
        imageRequestBuilder.option.mStatListener = new IStatListener() {
            @Override
            public final void onStats(final Map<String, String> map) {
                StatReporter.reportEvent("image", "loading", map);
            }
        };
        return imageRequestBuilder;
    }

    public static ImageRequestBuilder newResourceRequest(final Integer resId) {
        final ImageManager instance = ImageManager.InstanceHolder.getInstance();
        // Resource requests get no URL processor and no stats listener.
        return new ImageRequestBuilder(instance.context, instance.imageLoader, resId);
    }

    /**
     * Null or empty URLs come back unchanged, as do URLs on the matched CDN host. Otherwise, a
     * width of 300 appends ";0,,;3,300x,0".
     */
    public static String appendResize(String url, final int width) {
        if (url != null && !url.equals("")) {
            if (url.contains("photo-cdn.example")) {
                return url;
            }
            url += ";0,,;3," + width + "x,0";
        }
        return url;
    }

    public static void clearMemory() {
        ImageManager.clearMemCache();
        // After the memory cache is dropped, pending finalizers are run.
        Runtime.getRuntime().runFinalization();
    }

    public static void clearCache() {
        final CacheManager cacheManager = new CacheManager();
        final Context context = AppGlobals.getContext();
        try {
            // When called on the main thread, the disk cache is cleared on a new thread to keep
            // disk I/O off it. From any other thread, it is cleared directly.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        ImageManager.clearDiskCache();
                    }
                }).start();
            }
            else {
                ImageManager.clearDiskCache();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The memory cache is cleared only when called on the main thread. Callers on other
            // threads skip it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ImageManager.clearMemCache();
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        // The folder is deleted on the calling thread. This can overlap with the background
        // clearDiskCache thread started above.
        cacheManager.deleteFolder(ImageManager.getCacheFilePath(context));
    }
}
