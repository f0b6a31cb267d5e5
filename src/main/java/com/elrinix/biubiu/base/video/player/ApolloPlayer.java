/*
 * Wraps the library's VideoView inside the player layout and translates its callbacks into IPlayer
 * listener events. The constructor wires every view callback once. Those callbacks update the
 * prepared, complete and buffering flags, which prepare, isPlaying and the state events then
 * report. Control methods forward to the view and notify the state listener. Time queries divide
 * the view's values by 1000, and seekTo multiplies by 1000.
 */
package com.elrinix.biubiu.base.video.player;

import android.content.Context;
import android.net.Uri;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.xlib.log.Logger;
import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.media.widget.MediaView;
import com.uc.apollo.widget.VideoView;

import java.util.Map;

class ApolloPlayer extends AbsNativePlayer {

    public static final String TAG = "ApolloPlayer";

    protected VideoView mVideoView;

    /**
     * Set only by setUrl; setUri leaves it unchanged.
     */
    private String mVideoUrl;

    /**
     * mIsPrepared backs prepare(), and mIsBuffering is passed along with every play-state event
     * sent from the view callbacks.
     */
    private boolean mIsComplete = false;
    private boolean mIsPrepared = false;
    private boolean mIsBuffering = false;

    public ApolloPlayer(Context context) {
        super(context);
        // The inner view is built with the context from AppGlobals, not the context passed to this
        // constructor.
        mVideoView = new VideoView(AppGlobals.getContext());
        // The view fills this layout in both directions.
        this.addView(mVideoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp, int extra1, int extra2, int extra3) {
                Logger.debug(TAG, "onPrepared");
                // Set before notifying, so a listener that calls prepare() already sees true.
                mIsPrepared = true;
                if (mPreparedListenerAdapter != null) {
                    mPreparedListenerAdapter.onPrepared(ApolloPlayer.this, true);
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.debug(TAG, "onError:" + what + ";" + extra);
                // The state listener first gets the current playing and buffering flags; the
                // return value is true only if an error listener exists and reports the error as
                // handled.
                if (mPlayStateChangeListener != null) {
                    mPlayStateChangeListener.onPlayingChanged(ApolloPlayer.this,
                            ApolloPlayer.this.isPlaying(), mIsBuffering);
                }
                return mErrorListenerAdapter != null
                        && mErrorListenerAdapter.onError(ApolloPlayer.this, what, null);
            }
        });
        mVideoView.setOnInfoListener(new VideoView.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                boolean retVal = false;
                // Only buffering start and end change state; every info code, these two included,
                // is still forwarded to the info listener, whose answer is returned, or false if
                // there is none.
                switch (what) {
                    case VideoConstDef.PlayerEvent.MEDIA_INFO_BUFFERING_START:
                        // 开始缓冲
                        mIsBuffering = true;
                        if (mPlayStateChangeListener != null) {
                            mPlayStateChangeListener.onPlayingChanged(ApolloPlayer.this,
                                    ApolloPlayer.this.isPlaying(), mIsBuffering);
                        }
                        break;
                    case VideoConstDef.PlayerEvent.MEDIA_INFO_BUFFERING_END:
                        // 缓冲结束
                        mIsBuffering = false;
                        if (mPlayStateChangeListener != null) {
                            mPlayStateChangeListener.onPlayingChanged(ApolloPlayer.this,
                                    ApolloPlayer.this.isPlaying(), mIsBuffering);
                        }
                        break;
                    default:
                        break;
                }
                if (mInfoListenerAdapter != null) {
                    retVal = mInfoListenerAdapter.onInfo(ApolloPlayer.this,
                            what, extra);
                }
                return retVal;
            }
        });
        mVideoView
                .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Percent updates pass straight through; nothing is stored.
                        if (mBufferUpdateListenerAdapter != null) {
                            mBufferUpdateListenerAdapter
                                    .onBufferingUpdate(ApolloPlayer.this, percent);
                        }
                    }
                });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger
                        .debug(TAG, "onCompletion");
                // Set before the state event, so isPlaying reports false to it even if the view
                // still claims to be playing.
                mIsComplete = true;
                if (mPlayStateChangeListener != null) {
                    mPlayStateChangeListener.onPlayingChanged(ApolloPlayer.this,
                            ApolloPlayer.this.isPlaying(), mIsBuffering);
                }

                // Full screen is exited on completion before the completion listener is called.
                if (mVideoView != null && mVideoView.isFullScreen()) {
                    mVideoView.enterFullScreen(false);
                }
                if (mCompletionListenerAdapter != null) {
                    mCompletionListenerAdapter.onCompletion(ApolloPlayer.this);
                }
            }
        });

        mVideoView.setOnExtraInfoListener(new VideoView.OnExtraInfoListener() {
            @Override
            public void onExtraInfo(MediaPlayer mp, int category, int param1, Object param2) {
                // Category 1001 reads the view's current full-screen flag and reports enter or
                // exit, passing null as the view; 1003 reports the state and then onPlay; 1004
                // reports the state only; other categories are ignored.
                switch (category) {
                    case 1001:
                        // 全屏状态变化
                        if (mScreenChangeListener != null && mVideoView != null) {
                            if (mVideoView.isFullScreen()) {
                                Logger.debug(TAG, "onEnterFullScreen");
                                mScreenChangeListener.onEnterFullScreen(null);
                            } else {
                                Logger.debug(TAG, "onExitFullScreen");
                                mScreenChangeListener.onExitFullScreen();
                            }
                        }
                        break;
                    case 1003:
                        Logger.debug(TAG,
                                "VIDEO_INFO_PLAY_START");
                        if (mPlayStateChangeListener != null) {
                            mPlayStateChangeListener.onPlayingChanged(ApolloPlayer.this,
                                    ApolloPlayer.this.isPlaying(), mIsBuffering);
                        }
                        if (mPlayStateChangeListener != null) {
                            mPlayStateChangeListener.onPlay(ApolloPlayer.this);
                        }
                        break;
                    case 1004:
                        Logger
                                .debug(TAG, "VIDEO_INFO_PLAY_PAUSE");
                        if (mPlayStateChangeListener != null) {
                            mPlayStateChangeListener.onPlayingChanged(ApolloPlayer.this,
                                    ApolloPlayer.this.isPlaying(), mIsBuffering);
                        }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public String getVideoUrl() {
        return mVideoUrl;
    }

    @Override
    public boolean prepare() {
        return mIsPrepared;
    }

    @Override
    public void start() {
        if (mVideoView != null) {
            // Clearing the completion flag first lets isPlaying report true again when a finished
            // video is restarted.
            mIsComplete = false;
            mVideoView.start();
            Logger.debug(TAG, "start");
            if (mPlayStateChangeListener != null) {
                mPlayStateChangeListener.onStart(this);
            }
        }
    }

    @Override
    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
            Logger.debug(TAG, "pause");
            if (mPlayStateChangeListener != null) {
                mPlayStateChangeListener.onPause(this);
            }
        }
    }

    @Override
    public void stop() {
        // The base stop runs first, so its isPlaying check sees the state before stopPlayback.
        super.stop();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            Logger.debug(TAG, "stop");
        }
    }

    @Override
    public void setUri(Uri uri, Map<String, String> headers) {
        // A null uri is ignored, and setVideoURI errors are logged, not thrown.
        if (uri != null && mVideoView != null) {
            try {
                mVideoView.setVideoURI(uri, headers);
            } catch (Exception e) {
                Logger.error(TAG, "setVideoURI error:" + e.toString());
            }
        }
    }

    @Override
    public void setUrl(String videoUrl, Map<String, String> headers) {
        if (mVideoView != null) {
            try {
                // The url is stored before parsing, so getVideoUrl returns it even if setVideoURI
                // fails.
                mVideoUrl = videoUrl;
                mVideoView.setVideoURI(Uri.parse(videoUrl), headers);
            } catch (Exception e) {
                Logger.error(TAG, "setUrl error:" + e.toString());
            }

            Logger.debug(TAG, "setUtl(): url=" + videoUrl);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mVideoView != null) {
            // Scaled by 1000, the inverse of the division in getDuration and getCurrentPosition,
            // so all three share one unit; 5 becomes 5000.
            mVideoView.seekTo(msec * 1000);
            Logger.debug(TAG, "seek to: " + msec);
        }
    }

    @Override
    public boolean isPlaying() {
        // False after completion even if the view still reports playing, until start clears
        // mIsComplete.
        return mVideoView != null && mVideoView.isPlaying()
                && !mIsComplete;
    }

    @Override
    public int getDuration() {
        if (mVideoView != null) {
            // Integer division truncates: a raw duration of 125400 gives 125.
            return Math.round(mVideoView.getDuration() / 1000);
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition() / 1000;
        } else {
            return 0;
        }
    }

    @Override
    public int getRemainDurationMillis() {
        if (mVideoView != null) {
            // Unlike the other time queries, this value is not divided: a raw 120000 minus 30000
            // gives 90000.
            return mVideoView.getDuration() - mVideoView.getCurrentPosition();
        }
        return 0;
    }

    public float getProgress() {
        // Ratio of the view's raw position to its duration; it is 0 when the view is gone or the
        // duration is not positive, and 30000 of 120000 gives 0.25.
        float curProgress = 0;
        if (mVideoView != null) {
            int duration = mVideoView.getDuration();
            if (duration > 0) {
                curProgress = (float) mVideoView.getCurrentPosition() / duration;
            }
        }
        return curProgress;
    }

    @Override
    public VideoConstDef.PlayerType getPlayerType() {
        return VideoConstDef.PlayerType.APOLLO;
    }

    @Override
    public boolean canSeekBackward() {
        // Replaces the base's unconditional true with the view's own answer, which is false once
        // released.
        return mVideoView != null && mVideoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mVideoView != null && mVideoView.canSeekForward();
    }

    @Override
    public void exitFullScreen() {
        if (mVideoView != null) {
            mVideoView.enterFullScreen(false);
        }
    }

    @Override
    public void enterFullScreen() {
        if (mVideoView != null) {
            mVideoView.enterFullScreen(true);
        }
    }

    @Override
    public int getVideoWidth() {
        return mVideoView != null ? mVideoView.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mVideoView != null ? mVideoView.getVideoHeight() : 0;
    }

    @Override
    public void release() {
        // The base release runs while the view still exists, so its isPlaying check works, and
        // listeners are cleared before the view is torn down.
        super.release();
        if (mVideoView != null) {
            // The MediaPlayer is taken from the MediaView before destroy() and released
            // afterwards; failures there are only logged.
            MediaView mediaView = mVideoView.getMediaView();
            MediaPlayer mediaPlayer = null;
            if (mediaView != null) {
                mediaPlayer = mediaView.getMediaPlayer();
            }
            mVideoView.destroy();
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.debug(TAG, e.getMessage());
                }
            }
            mVideoView.removeAllViews();
            this.removeAllViews();
            // With the reference null, the view-backed methods do nothing or return 0 or false;
            // only the constructor creates the view, so this player cannot be reused.
            mVideoView = null;
        }
        mIsComplete = false;
        mIsPrepared = false;
    }

}
