package com.elrinix.xlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.elrinix.xlib.image.interfaces.IUrlProcessor;
import com.elrinix.xlib.image.stat.IStatListener;

/**
 * Read side of the options of one image load, as the loader sees them.
 */
public interface IImageOption {
    String getThumbnailImgUrl();

    Context getContext();

    boolean enableMemCache();

    boolean enableDiskCache();

    int getWidth();

    int getHeight();

    Drawable getPlaceHolderDrawable();

    Drawable getErrorDrawable();

    Object getUrl();

    boolean isCenterCrop();

    boolean isFitCenter();

    boolean loadGif();

    boolean loadBitmap();

    Bitmap.Config getConfig();

    Priority getPriority();

    IUrlProcessor getUrlProcessor();

    IStatListener getStatListener();

    float getRadius();

    float getThumbnail();

    boolean isCircle();

    boolean isBlur();

    BlurConfig getBlurCfg();

    enum Priority {
        HIGH,
        NORMAL,
        LOW
    }

    /**
     * radius: blur radius in pixels of the sampled bitmap; sampling: the source is scaled down by
     * this factor before blurring.
     */
    class BlurConfig {
        public int radius   = 25;
        public int sampling = 1;

        public BlurConfig() {
        }
    }
}
