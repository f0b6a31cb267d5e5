package com.garbeto.media.shortvideo.cover.shower;

import android.view.Surface;

/**
 * Notified once a Surface exists for decoded cover frames to be rendered into.
 */
public interface VideoCoverSurfaceListener {
    /**
     * 为视频解码开辟的一个Surface
     */
    void OnSurfaceCreated(Surface surface);
}
