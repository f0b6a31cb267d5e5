/*
 * Receives each delivered frame bitmap, or onFail when loading fails.
 */
package com.garbeto.media.facade.frame;

import android.graphics.Bitmap;

public interface IFrameCallback {

    void onFrame(Bitmap bitmap, long current, int position);

    void onFail();
}
