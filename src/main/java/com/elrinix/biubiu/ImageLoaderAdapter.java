/*
 * Connects the video module's image loader interface to ImageHelper. The image is loaded straight
 * into displayOptions.target, and the method itself returns null.
 */
package com.elrinix.biubiu;

import android.graphics.Bitmap;

import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.media.video.imageloader.DisplayOptions;
import com.elrinix.biubiu.media.video.proxy.IImageLoader;
import com.elrinix.xlib.image.request.ImageRequestBuilder;

/**
 * The Image Loader used by the video module.
 * Loads into the given target and always returns null.
 */
final class ImageLoaderAdapter implements IImageLoader {

    @Override
    public Bitmap loadBitmap(final DisplayOptions displayOptions) {
        if (displayOptions != null) {
            final ImageRequestBuilder request = ImageHelper
                    .newRequest(displayOptions.uri.toString());
            final Bitmap.Config config = displayOptions.config;
            // The bitmap config comes from the options, the error drawable is used on failure and
            // the memory cache is skipped. Null options do nothing.
            request.option.mConfig = config;
            request.error(displayOptions.errorDrawable)
                    .disableMemCache()
                    .into(displayOptions.target, null);
        }
        return null;
    }
}
