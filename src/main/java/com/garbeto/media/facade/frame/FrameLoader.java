/*
 * Holds only OnFrameListener, a callback that delivers either a bitmap or a failure.
 */
package com.garbeto.media.facade.frame;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class FrameLoader {

    public interface OnFrameListener {

        void onSuccess(Bitmap bitmap);

        void onFail();
    }
}
