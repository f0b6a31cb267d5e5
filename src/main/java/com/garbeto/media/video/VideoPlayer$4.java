package com.garbeto.media.video;

public final class VideoPlayer$4 implements Runnable
{
    final VideoPlayer videoPlayer;
    
    public VideoPlayer$4(VideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }
    
    public final void run()
    {
        // Stops and releases the player only while prepared is still false.
        if (!this.videoPlayer.prepared)
        {
            this.videoPlayer.prepared = false;
            this.videoPlayer.player.stop();
            this.videoPlayer.player.release();
        }
    }
}
