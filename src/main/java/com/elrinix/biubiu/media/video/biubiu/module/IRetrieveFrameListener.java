/*
 * Receives one extraction result per request; the bitmap is null when the frame or source could
 * not be read.
 */
package com.elrinix.biubiu.media.video.biubiu.module;

import android.graphics.Bitmap;

public interface IRetrieveFrameListener {
    void onRetrieveDone(FrameRequest request, Bitmap bitmap);
}
