package com.garbeto.media.video;

final class VideoPlayer$3
        implements Runnable
{
    final VideoPlayer videoPlayer;
    
    VideoPlayer$3(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    
    /**
     * Starts the outer player's MediaPlayer when run.
     */
    public final void run()
    {
        this.videoPlayer.player.start();
    }
}
