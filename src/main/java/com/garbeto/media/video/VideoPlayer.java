/*
 * Plays a video file with MediaPlayer into a GL texture. setDataSource reads the display size from
 * the file's metadata and keeps the path, and onPrepared starts playback as soon as the player is
 * ready. FrameAvailableMarker sets frameReady under frameLock when a new frame arrives, and
 * updateTexture latches it into the texture on the GL thread. textureId, surfaceTexture and
 * surface are package fields assigned elsewhere; updateTexture needs surfaceTexture to be set.
 * StartPlayback and StopIfUnprepared are Runnables that act on the wrapped player.
 */
package com.garbeto.media.video;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

public final class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
    int textureId = -1;
    SurfaceTexture surfaceTexture;
    Surface surface;
    public MediaPlayer player;
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Written by FrameAvailableMarker and cleared by updateTexture, both inside frameLock.
     */
    boolean frameReady = false;
    /**
     * Set each time a frame is latched; nothing in this class clears it.
     */
    public boolean frameUpdated = false;
    final Object frameLock = new Object();
    
    String path;
    int videoWidth;
    int videoHeight;
    
    /**
     * Set once the player has reported it is prepared; StopIfUnprepared checks it.
     */
    public boolean prepared;
    
    public VideoPlayer()
    {
        this.player = new MediaPlayer();
        this.metadataRetriever = new MediaMetadataRetriever();
        
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setLooping(false);
    }
    
    /**
     * Uses the external OES target from API 15 on and plain 2D before that, and sets linear
     * filtering with clamp-to-edge wrapping on the new texture. The caller owns the returned name
     * and needs a current GL context.
     */
    public static int createTexture()
    {
        int textureTarget = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
    
    /**
     * Returns false if any step throws, for example when a metadata key is missing and
     * Integer.parseInt receives null. Width and height may then be left from an earlier file.
     */
    public final boolean setDataSource(String path)
    {
        this.path = path;
        boolean success = false;
        try
        {
            this.metadataRetriever.setDataSource(path);
            this.videoWidth =
                    Integer.parseInt(this.metadataRetriever
                                             .extractMetadata(
                                                     MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            this.videoHeight =
                    Integer.parseInt(this.metadataRetriever
                                             .extractMetadata(MediaMetadataRetriever
                                                                      .METADATA_KEY_VIDEO_HEIGHT));
            // Rotation metadata is read only from API 17. A 1920x1080 file tagged with rotation 90
            // or 270 ends up as width 1080 and height 1920, while 0 or 180 keeps it as it is.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) &&
                    (Integer.parseInt(this.metadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) % 180 != 0))
            {
                int temp = this.videoHeight;
                this.videoHeight = this.videoWidth;
                this.videoWidth = temp;
            }
            success = true;
        }
        catch (Exception ignored) {}
        return success;
    }
    
    /**
     * updateTexImage must run on the thread that owns the GL context. The texture name is returned
     * whether or not a new frame was latched.
     */
    public final int updateTexture()
    {
        if (this.frameReady) {
            synchronized (this.frameLock)
            {
                this.surfaceTexture.updateTexImage();
                this.frameUpdated = true;
                this.frameReady = false;
            }
        }
        return this.textureId;
    }
    
    /**
     * The check happens on the calling thread, but the pause itself is posted to the main thread,
     * so it takes effect later.
     */
    public final void pause()
    {
        if (this.player.isPlaying()) {
            ThreadHelper.getMainHandler().post(new Runnable()
            {
                public final void run()
                {
                    VideoPlayer.this.player.pause();
                }
            });
        }
    }
    
    /**
     * Playback starts as soon as preparation finishes, without waiting for a separate start call.
     */
    public final void onPrepared(MediaPlayer player)
    {
        player.start();
        this.prepared = true;
    }
    
    public final void setMuted(boolean mute)
    {
        if (mute) {
            this.player.setVolume(0.0F, 0.0F);
        } else {
            this.player.setVolume(1.0F, 1.0F);
        }
    }
    
    public final void onCompletion(MediaPlayer player) {}
    
    static final class FrameAvailableMarker
            implements SurfaceTexture.OnFrameAvailableListener
    {
        final VideoPlayer videoPlayer;
    
        FrameAvailableMarker(VideoPlayer videoPlayer)
        {
            this.videoPlayer = videoPlayer;
        }
    
        public final void onFrameAvailable(SurfaceTexture surfaceTexture)
        {
            synchronized (this.videoPlayer.frameLock)
            {
                this.videoPlayer.frameReady = true;
            }
        }
    }
    
    static final class StartPlayback
            implements Runnable
    {
        final VideoPlayer videoPlayer;
    
        StartPlayback(VideoPlayer videoPlayer)
        {
            this.videoPlayer = videoPlayer;
        }
    
        public final void run()
        {
            this.videoPlayer.player.start();
        }
    }
    
    /**
     * Stops and releases the player only if it has not been prepared by the time this runs; once
     * released, the MediaPlayer cannot be used again.
     */
    public static final class StopIfUnprepared implements Runnable
    {
        final VideoPlayer videoPlayer;
    
        public StopIfUnprepared(VideoPlayer videoPlayer)
        {
            this.videoPlayer = videoPlayer;
        }
    
        public final void run()
        {
            if (!this.videoPlayer.prepared)
            {
                this.videoPlayer.prepared = false;
                this.videoPlayer.player.stop();
                this.videoPlayer.player.release();
            }
        }
    }
}
