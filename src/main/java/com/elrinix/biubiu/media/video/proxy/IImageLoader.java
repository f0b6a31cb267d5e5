package com.elrinix.biubiu.media.video.proxy;

import android.graphics.Bitmap;

import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;

/**
 * Proxy interface for image loading.
 */
public interface IImageLoader {

    /**
     * Load the image bitmap described by the display options.
     *
     * @param displayOptions the image to load
     * @return the loaded bitmap
     */
    Bitmap loadBitmap(DisplayOptions displayOptions);
}
