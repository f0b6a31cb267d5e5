package com.garbeto.media.video;

import android.graphics.SurfaceTexture;

final class VideoPlayer$1
        implements SurfaceTexture.OnFrameAvailableListener
{
    final VideoPlayer videoPlayer;
    
    VideoPlayer$1(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    
    /**
     * Only marks a frame ready under frameLock. updateTexture does the latching.
     */
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        synchronized (this.videoPlayer.frameLock)
        {
            this.videoPlayer.frameReady = true;
        }
    }
}
