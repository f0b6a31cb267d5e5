package com.garbeto.media.video;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

/**
 * Plays a video through MediaPlayer into a SurfaceTexture. The frame listener only marks a frame
 * ready, and updateTexture latches it.
 */
public final class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
    int textureId = -1;
    SurfaceTexture surfaceTexture;
    Surface surface;
    public MediaPlayer player;
    private MediaMetadataRetriever metadataRetriever;
    boolean frameReady = false;
    public boolean frameUpdated = false;
    final Object frameLock = new Object();
    
    String path;
    int videoWidth;
    int videoHeight;
    
    public boolean prepared;
    
    public VideoPlayer()
    {
        this.player = new MediaPlayer();
        this.metadataRetriever = new MediaMetadataRetriever();
        
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setLooping(false);
    }
    
    public static int createTexture()
    {
        // The texture target depends on API level 15. The texture is still bound to that target on
        // return.
        int textureTarget = Build.VERSION.SDK_INT >= 15 ? 36197 : 3553;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glTexParameterf(textureTarget, 10241, 9729.0F);
        GLES20.glTexParameterf(textureTarget, 10240, 9729.0F);
        GLES20.glTexParameteri(textureTarget, 10242, 33071);
        GLES20.glTexParameteri(textureTarget, 10243, 33071);
        return textures[0];
    }
    
    public final boolean setDataSource(String path)
    {
        this.path = path;
        boolean success = false;
        try
        {
            this.metadataRetriever.setDataSource(path);
            // Missing metadata makes parseInt throw. Any failure returns false, and fields parsed
            // before it keep their new values.
            this.videoWidth =
                    Integer.parseInt(this.metadataRetriever
                                             .extractMetadata(
                                                     MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            this.videoHeight =
                    Integer.parseInt(this.metadataRetriever
                                             .extractMetadata(MediaMetadataRetriever
                                                                      .METADATA_KEY_VIDEO_HEIGHT));
            // A rotation of 90 or 270 swaps the sides, so 1920x1080 becomes 1080x1920. Rotation is
            // read only from API 17.
            if ((Build.VERSION.SDK_INT >= 17) &&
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
    
    public final int updateTexture()
    {
        // The listener sets frameReady under the same lock, so a frame arriving after this check
        // is picked up on the next call.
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
     * isPlaying is checked on the calling thread, but the pause runs later on the main thread.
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
    
    public final void onPrepared(MediaPlayer player)
    {
        // Playback starts as soon as preparation finishes, and prepared is set after start().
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
}
