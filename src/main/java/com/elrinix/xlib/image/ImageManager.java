package com.elrinix.xlib.image;

import android.content.Context;

import com.elrinix.xlib.image.loader.IImageLoader;
import com.elrinix.xlib.image.loader.glide.GlideImageLoader;

/**
 * Process-wide holder of the application context and the image loader. The context is set once at
 * start-up (ImageHelper.createRequestConfig); the static helpers use both.
 */
public final class ImageManager {
    public Context context;
    public IImageLoader imageLoader = new GlideImageLoader();

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static void clearMemCache() {
        ImageManager manager = InstanceHolder.getInstance();
        manager.imageLoader.clearMemCache(manager.context);
    }

    public static void clearDiskCache() {
        ImageManager manager = InstanceHolder.getInstance();
        manager.imageLoader.clearDiskCache(manager.context);
    }

    public static String getCacheFilePath(Context context) {
        return InstanceHolder.getInstance().imageLoader.getCacheFilePath(context);
    }

    public static final class InstanceHolder {
        private static final ImageManager INSTANCE = new ImageManager();

        public static ImageManager getInstance() {
            return INSTANCE;
        }
    }
}
