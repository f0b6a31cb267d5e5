/*
 * Wraps the base player with a full-size clickable overlay that toggles play and pause and shows a
 * play icon while paused, and resolves a video id to a playable url before playback. The id-based
 * setUrl asks VideoManager to parse the source, and the result is posted to the UI thread and
 * passed to the two-argument setUrl, which marks a url as present. A start called before that only
 * records intent in mIsStarted, so the parse result starts playback itself. stop and release reset
 * these flags, and release also drops the cached parse for the current id.
 */
package com.elrinix.biubiu.base.video.player;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;

import java.util.Map;

public class RocketPlayer extends ApolloPlayer {

    /**
     * Set by start and cleared by pause, stop and release; read when a parse result arrives to
     * decide whether to start at once.
     */
    private boolean mIsStarted = false;

    private ImageView mBtnPause;

    private FrameLayout mControlView;

    /**
     * Set only when a click pauses playback; a click that starts playback, and stop, clear it, but
     * a pause() call from code leaves it unchanged.
     */
    private boolean mIsPauseByUser;

    /**
     * False from the id-based setUrl until a url or uri is applied; while false, start and pause
     * skip the base player.
     */
    private boolean mHasVideoUrl = false;

    public boolean isPauseByUser() {
        return mIsPauseByUser;
    }

    private String mVideoId;

    public RocketPlayer(Context context) {
        super(context);
        initControlView(context);
    }

    /**
     * The overlay fills the player and is added after the superclass constructor has run, so it
     * sits above earlier views and receives the clicks; the icon is centered, then pushed 20dp
     * down by its top margin.
     */
    private void initControlView(Context context) {
        mControlView = new FrameLayout(context);
        mBtnPause = new ImageView(context);
        FrameLayout.LayoutParams lpPause = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        lpPause.gravity = Gravity.CENTER;
        lpPause.topMargin = DisplayUtil.dpToPx(20.0F);
        mBtnPause.setImageResource(R.drawable.icon_player_play);
        mBtnPause.setVisibility(View.GONE);
        mControlView.addView(mBtnPause, lpPause);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mControlView, lp);

        // The last accepted click time lives in the static ClickThrottle.lastClickTime, so it is
        // shared with every other user of that field; e.g. accepted at 1000 ms, a click at 1300 ms
        // is dropped and the stored time stays 1000.
        mControlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 400ms 内的重复点击忽略
                long now = System.currentTimeMillis();
                boolean isQuickClick;
                if (now - ClickThrottle.lastClickTime < 400L) {
                    isQuickClick = true;
                } else {
                    ClickThrottle.lastClickTime = now;
                    isQuickClick = false;
                }
                if (!isQuickClick) {

                    // When prepare() returns false the click ends with no change to playback or
                    // flags.
                    if (!RocketPlayer.this.prepare()) {
                        return;
                    }

                    if (isPlaying()) {
                        // In the last second a click on a playing video does nothing rather than
                        // pausing.
                        if (isEnablePause()) {
                            pause();
                            mIsPauseByUser = true;
                        }
                    } else {
                        start();
                        mIsPauseByUser = false;
                    }
                }
            }
        });
    }

    /**
     * Works only once the button has layout params, which initControlView gives it; size is in
     * pixels and sets both width and height.
     */
    public void setPauseButtonSize(int size) {
        if (mBtnPause != null && mBtnPause.getLayoutParams() != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBtnPause.getLayoutParams();
            lp.height = size;
            lp.width = size;
            mBtnPause.setLayoutParams(lp);
        }
    }

    /**
     * Example: 800 ms left gives false, 1000 ms left gives true.
     */
    private boolean isEnablePause() {
        // 剩余时间低于1s不允许暂停
        if (getRemainDurationMillis() < 1000) {
            return false;
        }

        return true;
    }

    /**
     * 视频解析结果回调之后，若已调用 start 则自动播放视频。
     *
     * @param vid        视频ID
     * @param url        视频链接
     * @param expireTime 过期时间
     */
    public void setUrl(String vid, final String url, long expireTime) {
        Logger.debug("hfy", "RocketPlayer setUrl:" + vid +
                "||" + url + "||" + expireTime);
        // The previous id's cache entry is removed before switching to the new id.
        if (StringUtil.isNotEmpty(mVideoId)) {
            VideoManager.removeCache(mVideoId);
        }
        mVideoId = vid;

        // Cleared before parsing so that start() calls made before the result arrives skip the
        // base player's start.
        mHasVideoUrl = false;
        VideoManager.parseVideo(vid, url, expireTime, new VideoSourceParseManager.OnResultCallBack() {
            @Override
            public void onResult(final String id, final String url) {

                Logger.debug("hfy", "RocketPlayer:" + id + "||" + url);
                // Results are dropped when there is no video view; otherwise they run on the UI
                // thread, and the id check discards results for an id replaced by a later setUrl
                // call.
                if (getVideoView() != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtil.isSameId(mVideoId, id)) {
                                // Goes through the override below, which sets mHasVideoUrl so the
                                // following start reaches the base player.
                                RocketPlayer.this.setUrl(url, null);
                                if (mIsStarted) {
                                    RocketPlayer.this.start();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final String id, String errorCode, String errorMsg) {

                Logger.debug("hfy", "RocketPlayer:" + id + "||" + errorCode + "||" + errorMsg);
                if (getVideoView() != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtil.isSameId(mVideoId, id)) {
                                // On failure the raw url given to the id-based setUrl is applied
                                // anyway, then the error listener, if set, gets code -1.
                                setUrl(url, null);
                                if (null != mErrorListenerAdapter) {
                                    mErrorListenerAdapter.onError(RocketPlayer.this,
                                        -1, null);
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public String chooseTargetUrl(VideoSourceUrlBean videoSourceUrlBean) {
                // Which quality url to play is left to VideoManager.
                return VideoManager.chooseTargetUrl(videoSourceUrlBean);
            }
        });
    }

    @Override
    public void setUrl(String url, Map<String, String> extraHeaders) {
        super.setUrl(url, extraHeaders);
        mHasVideoUrl = true;
    }

    @Override
    public void setUri(Uri uri, Map<String, String> extraHeaders) {
        super.setUri(uri, extraHeaders);
        mHasVideoUrl = true;
    }

    @Override
    public void start() {
        // The icon is hidden and intent recorded even without a url; the parse callback honors it
        // later.
        if (mHasVideoUrl) {
            super.start();
        }
        mBtnPause.setVisibility(View.GONE);
        mIsStarted = true;
    }

    @Override
    public void pause() {
        // Near the end nothing changes: the icon stays hidden, mIsStarted is kept and the base
        // player is not paused.
        if (isEnablePause()) {
            mBtnPause.setVisibility(View.VISIBLE);
            mIsStarted = false;
            if (mHasVideoUrl) {
                super.pause();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        mBtnPause.setVisibility(View.GONE);
        mIsPauseByUser = false;
        mIsStarted = false;
    }

    @Override
    public void release() {
        // Resets all per-video state so a reused player starts clean with the next setUrl.
        super.release();
        mIsStarted = false;
        VideoManager.removeCache(mVideoId);
        mVideoId = null;
        mHasVideoUrl = false;
    }
}
