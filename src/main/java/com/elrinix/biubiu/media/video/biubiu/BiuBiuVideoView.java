package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A TextureView that plays one video file with a MediaPlayer, like VideoView. Calls made before
 * the file is prepared (seekTo, start) are kept and applied once it is. setClipRect shows only a
 * rectangle of the video, given in video pixels, stretched over the whole view; setFixedSize
 * makes the view measure to a fixed size.
 */
public class BiuBiuVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int pendingSeekMs = -1;
    private MediaPlayer.OnCompletionListener completionListener;
    private int fixedWidth;
    private int fixedHeight;
    private int videoWidth;
    private int videoHeight;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public BiuBiuVideoView(Context context) {
        this(context, null);
    }

    public BiuBiuVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BiuBiuVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Releases any player that was open and starts preparing the new file.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        pendingSeekMs = -1;
        startWhenPrepared = false;
        openVideo();
    }

    private void openVideo() {
        releasePlayer();
        if (videoPath == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                updateTransform();
                if (pendingSeekMs >= 0) {
                    mp.seekTo(pendingSeekMs);
                    pendingSeekMs = -1;
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                updateTransform();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The view keeps the broken player until the next path or release.
                prepared = false;
                startWhenPrepared = false;
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
        }
    }

    public void start() {
        if (mediaPlayer == null && videoPath != null) {
            openVideo();
        }
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
        startWhenPrepared = true;
    }

    public void pause() {
        startWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops playback and releases the player; a later start() opens the same file again.
     */
    public void stop() {
        startWhenPrepared = false;
        pendingSeekMs = -1;
        releasePlayer();
    }

    /**
     * Like stop(), and forgets the file.
     */
    public void stopPlayback() {
        stop();
        videoPath = null;
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(ms);
        } else {
            pendingSeekMs = ms;
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs >= 0 ? pendingSeekMs : 0;
    }

    /**
     * -1 until the file is prepared.
     */
    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    /**
     * Shows only the rectangle (x, y, width, height) of the video frame. A non-positive width or
     * height shows the whole frame again.
     */
    public void setClipRect(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        updateTransform();
    }

    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Matrix matrix = new Matrix();
        if (clipWidth > 0 && clipHeight > 0 && videoWidth > 0 && videoHeight > 0
                && viewWidth > 0 && viewHeight > 0) {
            // Without a transform the whole frame fills the view; scaling by frame/clip and moving
            // the clip origin to 0 makes the clip fill it instead.
            matrix.setScale((float) videoWidth / clipWidth, (float) videoHeight / clipHeight);
            matrix.postTranslate(-(float) clipX * viewWidth / clipWidth, -(float) clipY * viewHeight / clipHeight);
        }
        setTransform(matrix);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
