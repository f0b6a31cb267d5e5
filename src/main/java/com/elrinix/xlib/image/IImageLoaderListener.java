package com.elrinix.xlib.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Result callback of one image load. The return value of onImageLoadSuccessed goes back to the
 * loader: true means the caller has consumed the result and the loader should not show it.
 */
public interface IImageLoaderListener {
    boolean onImageLoadSuccessed(Drawable drawable, Bitmap bitmap);

    void onImageLoadFailed(String msg);
}
