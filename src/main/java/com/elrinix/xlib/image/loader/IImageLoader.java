package com.elrinix.xlib.image.loader;

import android.content.Context;
import android.view.View;

import com.elrinix.xlib.image.IImageLoaderListener;
import com.elrinix.xlib.image.IImageOption;

/**
 * The image engine behind ImageRequestBuilder and ImageManager.
 */
public interface IImageLoader {
    String getCacheFilePath(Context context);

    void clearMemCache(Context context);

    void trimMemory(Context context, int level);

    void clearDiskCache(Context context);

    void load(IImageOption cfg, View v, IImageLoaderListener listener);

    String download(IImageOption cfg);

    void get(IImageOption cfg, IImageLoaderListener listener);
}
