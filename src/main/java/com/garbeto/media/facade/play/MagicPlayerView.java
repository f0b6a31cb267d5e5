/*
 * Shows a video on a SurfaceView (old SDKs) or a TextureView (newer ones) inside a LinearLayout,
 * and drives a MagicPlayer that renders onto that surface. Surface callbacks record the surface
 * and the first-seen bounds under mWaitLock, then post a SurfaceUpdateRunnable that rebuilds the
 * player through initPlayer. setDataSource, restart and the reverse-related effect setters rebuild
 * it directly when a surface exists. Each rebuild resizes the surface view for the display type,
 * replaces the player, replays every cached setting and starts playback. Seeks go to a dedicated
 * HandlerThread that drops queued requests, and release quits that thread.
 */
package com.garbeto.media.facade.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.SpeedRamp;
import com.garbeto.media.facade.effect.TimeWarpSettings;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.player.MagicNormalPlayer;
import com.garbeto.media.shortvideo.player.MagicPlayer;
import com.garbeto.media.shortvideo.player.MagicReversePlayer;
import com.garbeto.media.shortvideo.player.OnErrorListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Magic player view
 */

public class MagicPlayerView extends LinearLayout {
    private static final String TAG = "MagicPlayerView";

    /**
     * Display modes: FULL scales to cover the bounds and crops the overflow, WRAP scales to fit
     * inside them, ROOM picks FULL for portrait video and WRAP otherwise; unknown values behave as
     * ROOM.
     */
    public static final int DISPLAY_TYPE_FULL = 0;
    public static final int DISPLAY_TYPE_WRAP = 1;
    public static final int DISPLAY_TYPE_ROOM = 2;
    /**
     * Playback states are tracked only by this class and are not read back from the player, so
     * they reflect the last call made here.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARE = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_STOP = 5;

    /**
     * Current render target; null until a surface callback supplies one and reset to null on
     * destroy, and rebuild paths check it first.
     */
    Surface mSurface;
    /**
     * Replaced on every initPlayer call, with the previous instance released first.
     */
    MagicPlayer mMagicPlayer;
    /**
     * Pending rebuild posted after a surface event; a newer event cancels it, so back-to-back
     * events cause a single rebuild.
     */
    SurfaceUpdateRunnable mLastUpdateSurfaceRunnable;
    private Handler mSeekHandler;
    private HandlerThread mSeekThread;
    OnMagicPlayListener mListener;
    private SizeChangedListener mSizeChangedListener;
    /**
     * At most one of the slow and repeat effects is kept, since each effect setter clears the
     * other.
     */
    private SpeedRamp mSlowEffect;
    private TimeWarpSettings mRepeatEffect;
    private OnErrorListener mOnErrorListener;
    /**
     * This and the settings below are cached so that initPlayer can replay them onto each new
     * player; setters store them even when no player exists.
     */
    private FilterType mFilterType = FilterType.NONE;
    private Handler mSurfaceHandler;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoDegree;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mDisplayType = DISPLAY_TYPE_ROOM;
    private View mSurfaceView;
    int mState = STATE_IDLE;
    boolean mReverse = false;
    boolean mLooping = true;
    private String mFilePath;
    private String mMusicPath;
    private long mMusicStartTime;
    private long mMusicEndTime;
    /**
     * Last seek target in milliseconds; starting at -100 lets a first seek to 0 pass the 5 ms
     * threshold, because |0 - (-100)| = 100.
     */
    private long mTimeMs = -100;
    private Lock mWaitLock;
    private float mVolume = 1.0f;
    private float mMusicVolume = 1.0f;
    private float mSpeed = 1.0f;
    private Context mContext;
    /**
     * Bounds latched from the first surface size and set only while still zero, so later size
     * changes leave them as they are.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private long mDuration;

    /**
     * Runs on the seek thread. It pauses the player and seeks in microseconds, so 1500 ms becomes
     * 1,500,000, then marks the view paused; IllegalStateException from the player is swallowed.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // The object is the boxed long that seek() placed in the message.
                long timeMs = (long) msg.obj;
                if (mMagicPlayer != null) {
                    mMagicPlayer.pause();
                    mMagicPlayer.pauseSeek(timeMs * 1000);
                    mState = STATE_PAUSE;
                }
            } catch (IllegalStateException ignore) {
            }

            return false;
        }
    };

    /**
     * In reverse mode, looping is done by building a fresh reverse player, while non-looping
     * playback stops. In forward mode nothing is done when looping, and non-looping playback
     * pauses. onComplete fires only in the non-looping cases.
     */
    private MagicReversePlayer.OnCompleteListener mCompleteListener = new MagicReversePlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (mReverse) {
                if (mLooping) {
                    // The rebuild is posted to the view's thread, and the surface is checked when
                    // it runs because it may have been destroyed in between.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSurface != null) {
                                initPlayer(mReverse);
                            }
                        }
                    });
                } else {
                    mMagicPlayer.stop();
                    mState = STATE_STOP;
                    if (mListener != null) {
                        mListener.onComplete();
                    }
                }
            } else if (!mLooping) {
                mMagicPlayer.pause();
                mState = STATE_PAUSE;
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        }
    };

    private MagicPlayer.OnProgressListener mProgressListener = new MagicPlayer.OnProgressListener() {
        @Override
        public void onProgress(double progress) {
            if (mListener != null) {
                mListener.onProgress(progress);
            }
        }
    };

    public MagicPlayerView(Context context) {
        this(context, null);
    }

    public MagicPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        mWaitLock = new ReentrantLock();
        // Handler() binds to the constructing thread's looper, which is the UI thread for a view,
        // so rebuilds posted here run there.
        mSurfaceHandler = new Handler();
        initView();
    }

    private void initView() {
        if (MediaCodecUtils.isOldSdk()) {
            mSurfaceView = new SurfaceView(mContext);
        } else {
            mSurfaceView = new TextureView(mContext);
        }
        // MATCH_PARENT is only the starting size; displayVideo overwrites the width, height and
        // margins on each rebuild.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSurfaceView.setLayoutParams(lp);

        if (MediaCodecUtils.isOldSdk()) {
            ((SurfaceView) mSurfaceView).getHolder().addCallback(mSurfaceHolderCallback);
        } else {
            ((TextureView) mSurfaceView).setSurfaceTextureListener(mSurfaceTextureListener);
        }
        addView(mSurfaceView);

        // The seek thread lives from construction until release quits it.
        mSeekThread = new HandlerThread("MagicSeekThread");
        mSeekThread.start();
        mSeekHandler = new Handler(mSeekThread.getLooper(), mHandlerCallback);
    }

    /**
     * Reads the file's metadata and swaps width and height for 90/270 rotation, so a 1920x1080
     * file rotated 90 reports 1080x1920. It rebuilds at once if a surface exists; otherwise the
     * next surface callback does it.
     */
    public void setDataSource(String videoPath) {
        mFilePath = videoPath;
        MediaInfo mediaInfo = new MediaInfo(videoPath, false);
        mVideoWidth = mediaInfo.width;
        mVideoHeight = mediaInfo.height;
        mDuration = mediaInfo.duration;
        mVideoDegree = mediaInfo.rotation;
        if (mVideoDegree == 90 || mVideoDegree == 270) {
            mVideoWidth = mediaInfo.height;
            mVideoHeight = mediaInfo.width;
        }
        if (mSurface != null) {
            initPlayer(mReverse);
        }
        if (mSizeChangedListener != null) {
            mSizeChangedListener.onVideoSize(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * Fires immediately when a video size is already known, which is detected by a nonzero width.
     */
    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        mSizeChangedListener = sizeChangedListener;
        if (mSizeChangedListener != null && mVideoWidth != 0) {
            mSizeChangedListener.onVideoSize(mVideoWidth, mVideoHeight);
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setOnPlayListener(OnMagicPlayListener listener) {
        mListener = listener;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setVolume(float volume) {
        mVolume = volume;
        if (mMagicPlayer != null) {
            mMagicPlayer.setVolume(volume);
        }
    }

    public void setMusicVolume(float volume) {
        mMusicVolume = volume;
        if (mMagicPlayer != null) {
            mMagicPlayer.setMusicVolume(volume);
        }
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    /**
     * Takes effect only at the next initPlayer, when displayVideo reads it.
     */
    public void setDisplayType(int type) {
        mDisplayType = type;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * The player is touched only when the filter actually changes.
     */
    public void setFilterType(FilterType type) {
        if (mFilterType != type) {
            mFilterType = type;
            if (mMagicPlayer != null) {
                mMagicPlayer.setFilterType(mContext, mFilterType);
            }
        }
    }

    public void setBgMusic(String bgPath, long startTime, long endTime) {
        mMusicPath = bgPath;
        mMusicStartTime = startTime;
        mMusicEndTime = endTime;
        if (mMagicPlayer != null) {
            mMagicPlayer.setBgMusic(bgPath, startTime, endTime);
        }
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
        if (mMagicPlayer != null) {
            mMagicPlayer.setOnErrorListener(mOnErrorListener);
        }
    }

    /**
     * Debounced: a target within 5 ms of the last sent one is ignored, so after 1000, a seek to
     * 1003 is dropped and 1005 is sent. Queued seeks are cleared so only the newest runs, and the
     * pause state is set later on the seek thread.
     */
    public void seek(long timeMs) {
        if (Math.abs(timeMs - mTimeMs) >= 5) {
            mSeekHandler.removeCallbacksAndMessages(null);
            Message message = mSeekHandler.obtainMessage();
            message.obj = timeMs;
            mSeekHandler.sendMessage(message);
            mTimeMs = timeMs;
        }
    }

    public boolean isPaused() {
        return mState == STATE_PAUSE;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isStop() {
        return mState == STATE_STOP;
    }

    /**
     * Builds a new player, so playback begins again from the start with all cached settings.
     */
    public void restart() {
        if (mSurface != null) {
            initPlayer(mReverse);
        }
    }

    /**
     * Only acts from the prepared or stopped state; a paused view continues through resume
     * instead.
     */
    public void start() {
        if (mMagicPlayer != null && (mState == STATE_PREPARE || mState == STATE_STOP)) {
            mMagicPlayer.start();
            mState = STATE_PLAYING;
        }
    }

    /**
     * The state becomes paused even when no player exists yet.
     */
    public void pause() {
        if (mMagicPlayer != null) {
            mMagicPlayer.pause();
        }

        mState = STATE_PAUSE;
    }

    public void resume() {
        if (mMagicPlayer != null) {
            mMagicPlayer.resume();
        }
        mState = STATE_PLAYING;
    }

    public void stop() {
        if (mMagicPlayer != null) {
            mMagicPlayer.stop();
        }
        mState = STATE_STOP;
    }

    /**
     * Drops queued seeks before quitting the thread, so pending seeks never run.
     */
    public void release() {
        if (mMagicPlayer != null) {
            mMagicPlayer.release();
        }
        mSeekHandler.removeCallbacksAndMessages(null);
        mSeekThread.quit();
    }

    /**
     * Leaving reverse rebuilds a normal player while the old effect fields are still set, so the
     * new player briefly gets them before setNoneEffect below clears them. The rebuild needs both
     * a surface and a file.
     */
    public void setNoneEffect() {
        if (mReverse) {
            if (mSurface != null && mFilePath != null) {
                initPlayer(false);
            }
            mReverse = false;
        }

        mRepeatEffect = null;
        mSlowEffect = null;
        if (mMagicPlayer != null) {
            mMagicPlayer.setNoneEffect();
        }
    }

    /**
     * Effects are cleared before the rebuild, so the reverse player gets none. It rebuilds even
     * when already in reverse, and with no surface, mReverse makes the next surface-driven rebuild
     * reverse.
     */
    public void setReverseEffect() {
        mRepeatEffect = null;
        mSlowEffect = null;
        if (mSurface != null && mFilePath != null) {
            initPlayer(true);
        }
        mReverse = true;
    }

    /**
     * As with setNoneEffect, a rebuild out of reverse replays the old slow effect first; the call
     * below then replaces it.
     */
    public void setSlowEffect(SpeedRamp speedRamp) {
        if (mReverse) {
            if (mSurface != null && mFilePath != null) {
                initPlayer(false);
            }
            mReverse = false;
        }
        mRepeatEffect = null;
        mSlowEffect = speedRamp;
        if (mMagicPlayer != null) {
            mMagicPlayer.setSlowEffect(speedRamp);
        }
    }

    /**
     * Asks the player rather than mSlowEffect, so this returns null before any player exists even
     * if an effect is stored.
     */
    public SpeedRamp getSlowEffect() {
        if (mMagicPlayer != null) {
            return mMagicPlayer.getSlowEffect();
        } else {
            return null;
        }
    }

    public void setRepeatEffect(TimeWarpSettings timeWarpSettings) {
        if (mReverse) {
            if (mSurface != null && mFilePath != null) {
                initPlayer(false);
            }
            mReverse = false;
        }

        mRepeatEffect = timeWarpSettings;
        mSlowEffect = null;
        if (mMagicPlayer != null) {
            mMagicPlayer.setRepeatEffect(timeWarpSettings);
        }
    }

    /**
     * Also reads from the player, not from the cached mRepeatEffect.
     */
    public TimeWarpSettings getRepeatEffect() {
        if (mMagicPlayer != null) {
            return mMagicPlayer.getRepeatEffect();
        } else {
            return null;
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMagicPlayer != null) {
            mMagicPlayer.setSpeed(speed);
        }
    }

    public boolean isReverse() {
        return mReverse;
    }

    /**
     * True if reverse is on or the current player reports a slow or repeat effect.
     */
    public boolean hasEffect() {
        return mReverse || getSlowEffect() != null || getRepeatEffect() != null;
    }

    /**
     * The lock is reentrant, so SurfaceUpdateRunnable can call this while already holding it. The
     * order matters: displayVideo runs first so the render size is known, settings go on before
     * prepare, effects after prepare, and onStart is called while the lock is still held.
     */
    final void initPlayer(boolean reverse) {
        mWaitLock.lock();
        try {
            Log.i(TAG, "initPlayer with reverse:" + reverse);
            displayVideo();
            // The old player is released before the replacement takes the same surface.
            if (mMagicPlayer != null) {
                mMagicPlayer.release();
            }
            if (!reverse) {
                mMagicPlayer = new MagicNormalPlayer();
            } else {
                mMagicPlayer = new MagicReversePlayer();
            }
            mMagicPlayer.setDataSource(mFilePath);
            mMagicPlayer.setSurface(mSurface);
            mMagicPlayer.setRenderSize(mDisplayWidth, mDisplayHeight);
            mMagicPlayer.setFilterType(mContext, mFilterType);
            mMagicPlayer.setVolume(mVolume);
            mMagicPlayer.setMusicVolume(mMusicVolume);
            mMagicPlayer.setOnErrorListener(mOnErrorListener);
            mMagicPlayer.setOnCompleteListener(mCompleteListener);
            mMagicPlayer.setOnProgressListener(mProgressListener);
            mMagicPlayer.setSpeed(mSpeed);
            // Background music is replayed only when a path was set.
            if (mMusicPath != null) {
                mMagicPlayer.setBgMusic(mMusicPath, mMusicStartTime, mMusicEndTime);
            }

            mMagicPlayer.prepare();
            Log.i(TAG, "player has prepared!");

            // Effects are applied only after prepare succeeds.
            if (mSlowEffect != null) {
                mMagicPlayer.setSlowEffect(mSlowEffect);
            }
            if (mRepeatEffect != null) {
                mMagicPlayer.setRepeatEffect(mRepeatEffect);
            }

            // The state passes through PREPARE before becoming PLAYING when start returns.
            mState = STATE_PREPARE;

            mMagicPlayer.start();
            Log.i(TAG, "player is playing!");

            mState = STATE_PLAYING;

            if (mListener != null) {
                mListener.onStart();
            }
        } finally {
            mWaitLock.unlock();
        }
    }

    /**
     * Computes the surface view size and margins, which also become the player's render size.
     */
    private void displayVideo() {
        switch (mDisplayType) {
            case DISPLAY_TYPE_FULL:
                transFullType();
                break;
            case DISPLAY_TYPE_WRAP:
                transWrapType();
                break;
            case DISPLAY_TYPE_ROOM:
                transRoomType();
                break;
            default:
                transRoomType();
                break;
        }
    }

    /**
     * Scales to cover the bounds and centres the overflow with negative margins. Bounds 1080x1920
     * and video 1280x720 give heightRatio 2.667, so the size is 3413x1920 with leftMargin -1166.
     */
    private void transFullType() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
        float w = mMaxWidth, h = mMaxHeight;
        float widthRatio = w / mVideoWidth;
        float heightRatio = h / mVideoHeight;
        // Equal ratios mean the aspect ratios match, so the video fills the bounds exactly.
        if (widthRatio == heightRatio) {
            lp.width = mMaxWidth;
            lp.height = mMaxHeight;
            lp.leftMargin = 0;
            lp.topMargin = 0;
        } else if (widthRatio > heightRatio) {
            lp.width = mMaxWidth;
            lp.height = (int) (widthRatio * mVideoHeight);
            lp.leftMargin = 0;
            // A negative margin centres the vertical overflow. Bounds 1080x1920 with a 720x1920
            // video give widthRatio 1.5, height 2880 and topMargin -480.
            lp.topMargin = -(lp.height - mMaxHeight) / 2;
        } else {
            lp.width = (int) (heightRatio * mVideoWidth);
            lp.height = mMaxHeight;
            lp.leftMargin = -(lp.width - mMaxWidth) / 2;
            lp.topMargin = 0;
        }
        // The scaled size, not the bounds, is recorded and passed as the render size.
        mDisplayWidth = lp.width;
        mDisplayHeight = lp.height;

        mSurfaceView.setLayoutParams(lp);

    }

    /**
     * Scales to fit inside the bounds and centres with positive margins. Bounds 1080x1920 and
     * video 1280x720 give widthRatio 0.84375, so the size is 1080x607 with topMargin 656.
     */
    private void transWrapType() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
        float w = mMaxWidth, h = mMaxHeight;
        float widthRatio = w / mVideoWidth;
        float heightRatio = h / mVideoHeight;
        if (widthRatio == heightRatio) {
            lp.width = mMaxWidth;
            lp.height = mMaxHeight;
            lp.leftMargin = 0;
            lp.topMargin = 0;
        } else if (widthRatio > heightRatio) {
            // Fits to height and centres horizontally. Bounds 1080x1920 with a 720x1920 video give
            // heightRatio 1, width 720 and leftMargin 180.
            lp.width = (int) (heightRatio * mVideoWidth);
            lp.height = mMaxHeight;
            lp.leftMargin = (mMaxWidth - lp.width) / 2;
            lp.topMargin = 0;
        } else {
            lp.width = mMaxWidth;
            lp.height = (int) (widthRatio * mVideoHeight);
            lp.leftMargin = 0;
            lp.topMargin = (mMaxHeight - lp.height) / 2;
        }
        mDisplayWidth = lp.width;
        mDisplayHeight = lp.height;

        mSurfaceView.setLayoutParams(lp);
    }

    /**
     * A video taller than wide, such as 720x1280, covers the bounds; a landscape or square video
     * fits inside them.
     */
    private void transRoomType() {
        if (mVideoHeight > mVideoWidth) {
            transFullType();
        } else {
            transWrapType();
        }
    }

    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated holder:" + holder);
            mWaitLock.lock();
            try {
                mSurface = holder.getSurface();
            } finally {
                mWaitLock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged holder:" + holder + ", width:" + width + ", height:" + height);
            // Cancels the rebuild still pending from an earlier event, so only the latest event
            // triggers one.
            if (mLastUpdateSurfaceRunnable != null) {
                mSurfaceHandler.removeCallbacks(mLastUpdateSurfaceRunnable);
            }

            // Surface and bounds are only filled in when missing, under the lock shared with
            // initPlayer.
            mWaitLock.lock();
            if (mSurface == null) {
                mSurface = holder.getSurface();
            }
            if (mMaxWidth == 0) {
                mMaxWidth = width;
            }
            if (mMaxHeight == 0) {
                mMaxHeight = height;
            }
            mWaitLock.unlock();

            // The rebuild is deferred to mSurfaceHandler rather than run inside the callback.
            mLastUpdateSurfaceRunnable = new SurfaceUpdateRunnable();
            mSurfaceHandler.post(mLastUpdateSurfaceRunnable);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed holder:" + holder);
            // Stopping before nulling the surface means later rebuild checks skip until a new
            // surface arrives.
            mWaitLock.lock();
            try {
                stop();
                mSurface = null;
            } finally {
                mWaitLock.unlock();
            }
        }
    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i(TAG, "onSurfaceTextureAvailable surfaceTexture:" + surfaceTexture + ", width:" + width + ", height:" + height);
            updateSurfaceTexture(surfaceTexture, width, height, true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i(TAG, "onSurfaceTextureSizeChanged surfaceTexture:" + surfaceTexture + ", width:" + width + ", height:" + height);
            updateSurfaceTexture(surfaceTexture, width, height, false);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i(TAG, "onSurfaceTextureDestroyed surfaceTexture:" + surfaceTexture);
            mWaitLock.lock();
            try {
                stop();
                mSurface = null;
            } finally {
                mWaitLock.unlock();
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * A newly available texture always gets a new Surface wrapping it; a size change reuses the
     * existing Surface unless there is none.
     */
    private void updateSurfaceTexture(SurfaceTexture surfaceTexture, int width, int height, boolean newCreate) {
        if (mLastUpdateSurfaceRunnable != null) {
            mSurfaceHandler.removeCallbacks(mLastUpdateSurfaceRunnable);
        }

        mWaitLock.lock();
        if (newCreate || mSurface == null) {
            mSurface = new Surface(surfaceTexture);
        }
        if (mMaxWidth == 0) {
            mMaxWidth = width;
        }
        if (mMaxHeight == 0) {
            mMaxHeight = height;
        }
        mWaitLock.unlock();

        mLastUpdateSurfaceRunnable = new SurfaceUpdateRunnable();
        mSurfaceHandler.post(mLastUpdateSurfaceRunnable);
    }

    /**
     * Rebuilds only when both a file path and a surface exist, checked under the lock at run time.
     */
    private final class SurfaceUpdateRunnable implements Runnable {
        @Override
        public void run() {
            mWaitLock.lock();
            try {
                if (mFilePath != null) {
                    if (mSurface != null) {
                        initPlayer(mReverse);
                    }
                }
            } finally {
                mWaitLock.unlock();
            }
            // Cleared after running so the next surface event has nothing stale to cancel.
            mLastUpdateSurfaceRunnable = null;
        }
    }

    /**
     * Reports the laid-out size on every layout pass, whether or not it changed.
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        super.onLayout(isChanged, l, t, r, b);
        Logger.log(TAG, "onLayout " + l + "," + t + "," + r + "," + b);
        if (mSizeChangedListener != null) {
            mSizeChangedListener.onLayoutSize(r - l, b - t);
        }
    }

    /**
     * onLayoutSize comes from onLayout; onVideoSize comes from setDataSource or
     * setSizeChangedListener with rotation-adjusted dimensions.
     */
    public interface SizeChangedListener {
        void onLayoutSize(int width, int height);

        void onVideoSize(int width, int height);
    }

    /**
     * onStart fires after every rebuild starts playback, including each reverse loop; onComplete
     * fires only when looping is off.
     */
    public interface OnMagicPlayListener {
        void onStart();

        void onProgress(double progress);

        void onComplete();
    }
}
