package com.elrinix.biubiu.media.video.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * What to load and where to show it: the image uri, the bitmap config to decode with, the
 * target view, and the drawables shown while loading and on failure.
 */
public final class DisplayOptions {
    public final Uri uri;
    public final Bitmap.Config config;
    public final ImageView target;
    public final Drawable errorDrawable;
    public final Drawable loadingDrawable;

    private DisplayOptions(Builder builder) {
        uri = builder.uri;
        config = builder.config;
        target = builder.imageView;
        errorDrawable = builder.errorDrawable;
        loadingDrawable = builder.loadingDrawable;
    }

    /**
     * Filled field by field, then turned into the options by build().
     */
    public static final class Builder {
        public Uri uri;
        public Bitmap.Config config;
        public ImageView imageView;
        public Drawable errorDrawable;
        public Drawable loadingDrawable;

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
