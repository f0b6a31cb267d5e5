/*
 * Stand-in for the UC Apollo video player SDK (com.uc.apollo, not served): the video widget. It
 * plays nothing. setVideoURI reports prepared (duration and size read from a local file's
 * metadata, else 15 s and 0x0); start reports the play start (extra info 1003) and, once the
 * remaining duration has passed on the main looper, completion; pause reports 1004; a change of
 * full screen reports 1001. Times are in ms. The completion listeners sit in the ArrayList
 * mOnCompletionListener, the field ContextLeakFixer reads by reflection.
 */
package com.uc.apollo.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.media.widget.MediaView;

import java.util.ArrayList;
import java.util.Map;

public class VideoView extends FrameLayout {

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnExtraInfoListener {
        void onExtraInfo(MediaPlayer mp, int category, int param1, Object param2);
    }

    private static final int DEFAULT_DURATION_MS = 15000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final MediaView mMediaView;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private ArrayList<MediaPlayer.OnCompletionListener> mOnCompletionListener = new ArrayList<>();
    private OnInfoListener mOnInfoListener;
    private OnExtraInfoListener mOnExtraInfoListener;

    private Uri mUri;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private boolean mPlaying;
    private boolean mFullScreen;
    private int mDurationMs;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mPositionMs;
    private long mStartedAt;

    private final Runnable mCompletionTask = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mPositionMs = mDurationMs;
            for (MediaPlayer.OnCompletionListener listener : new ArrayList<>(mOnCompletionListener)) {
                listener.onCompletion(mMediaPlayer);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
        mMediaView = new MediaView(context, mMediaPlayer);
        addView(mMediaView, -1, -1);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener.clear();
        if (listener != null) {
            mOnCompletionListener.add(listener);
        }
    }

    public void setOnExtraInfoListener(OnExtraInfoListener listener) {
        mOnExtraInfoListener = listener;
    }

    /**
     * Prepared (or, for a null uri, the error) is reported from the main looper, after this
     * returns.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        reset();
        mUri = uri;
        if (uri == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mMediaPlayer, 1, -1004);
                    }
                }
            });
            return;
        }
        readMetadata(uri);
        final Uri preparing = uri;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUri != preparing) {
                    return;
                }
                mPrepared = true;
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mMediaPlayer, mDurationMs, mVideoWidth, mVideoHeight);
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
    }

    /**
     * Before prepared, playing starts once prepared.
     */
    public void start() {
        if (!mPrepared) {
            mStartWhenPrepared = mUri != null;
            return;
        }
        mStartWhenPrepared = false;
        if (mPlaying) {
            return;
        }
        if (mPositionMs >= mDurationMs) {
            mPositionMs = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mCompletionTask, mDurationMs - mPositionMs);
        extraInfo(1003);
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (!mPlaying) {
            return;
        }
        mPositionMs = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletionTask);
        extraInfo(1004);
    }

    public void stopPlayback() {
        reset();
        mUri = null;
    }

    public void seekTo(int msec) {
        if (!mPrepared) {
            return;
        }
        mPositionMs = Math.max(0, Math.min(msec, mDurationMs));
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletionTask);
            mHandler.postDelayed(mCompletionTask, mDurationMs - mPositionMs);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getDuration() {
        return mPrepared ? mDurationMs : 0;
    }

    public int getCurrentPosition() {
        if (!mPlaying) {
            return mPositionMs;
        }
        long position = mPositionMs + SystemClock.uptimeMillis() - mStartedAt;
        return (int) Math.min(position, mDurationMs);
    }

    public boolean canSeekBackward() {
        return mPrepared;
    }

    public boolean canSeekForward() {
        return mPrepared;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void enterFullScreen(boolean fullScreen) {
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            extraInfo(1001);
        }
    }

    public MediaView getMediaView() {
        return mMediaView;
    }

    public void destroy() {
        stopPlayback();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void reset() {
        mHandler.removeCallbacks(mCompletionTask);
        mPrepared = false;
        mStartWhenPrepared = false;
        mPlaying = false;
        mPositionMs = 0;
        mDurationMs = DEFAULT_DURATION_MS;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    private void extraInfo(int category) {
        if (mOnExtraInfoListener != null) {
            mOnExtraInfoListener.onExtraInfo(mMediaPlayer, category, 0, null);
        }
    }

    /**
     * Only local files and content uris are read; a network url keeps the defaults.
     */
    private void readMetadata(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme) && !"content".equals(scheme)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (scheme == null) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(getContext(), uri);
            }
            int duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (duration > 0) {
                mDurationMs = duration;
            }
            mVideoWidth = Math.max(0, parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            mVideoHeight = Math.max(0, parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (Exception e) {
            // an unreadable file keeps the defaults
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
