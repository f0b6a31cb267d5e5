/*
 * Embeds one playable video in a feed card: a preview image and play icon sit over a container
 * that receives a RocketPlayer only when playback starts. playVideo resets any previous player,
 * checks connectivity, stamps start times on a VideoStatTracker, makes this widget the
 * VideoClientManager's current client, then sets the source and starts a freshly built player.
 * Player callbacks hide the preview after the first frame, show a spinner during buffering and
 * show a retry error view on failure. dismiss, also reached through reset, stops, releases and
 * drops the player. The tracker is state shared across calls: times stamped in playVideo are read
 * back by the render, prepare, playing-state and error callbacks to derive costs and play time.
 */
package com.elrinix.biubiu.features.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.state.PlayerState;
import com.elrinix.biubiu.base.video.player.IPlayer;
import com.elrinix.biubiu.base.video.player.IPlayerListener;
import com.elrinix.biubiu.base.video.player.RocketPlayer;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.video.IVideoClientContainer;
import com.elrinix.biubiu.features.base.card.video.RectHolder;
import com.elrinix.biubiu.features.base.card.video.VideoClientManager;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.video.VideoStatTracker;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.biubiu.framework.arch.status.RocketLoadingView;
import com.elrinix.biubiu.ugc.utils.CardConverter;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;

import java.util.HashMap;

public class RocketVideoPlayWidget extends FrameLayout implements IVideoClientContainer {

    /**
     * Set true in initVideoPlayer and false in dismiss; hasMediaPlayer requires it together with a
     * bound URL and a live player.
     */
    private boolean mPlayerInited;
    /**
     * Zero means no size was given; initVideoPlayer forwards only a non-zero value to the player's
     * pause button.
     */
    private int mButtonSize;
    /**
     * Read when playback completes: true restarts the same player, false stops it and brings back
     * the preview.
     */
    private boolean mIsLoop = false;
    // Used to calculate view visibility
    private RectHolder mViewVisibilityCalculator;
    private ImageView mIvVideoPreview;
    private RocketLoadingView mLoadingView;
    private TextView mErrorTipTv;
    private ImageView mIvVideoPlayIcon;
    private FrameLayout mVideoContainer;
    private View mErrorView;
    /**
     * One tracker per widget, reused across binds: bindVideoBean overwrites its ids and each
     * playVideo restamps its start time.
     */
    private VideoStatTracker mVideoStatBusiness;

    /**
     * Posted 200 ms after buffering starts and cancelled on buffering end, first render and
     * dismiss, so a stall that ends within 200 ms never shows the spinner.
     */
    private Runnable mShowLoadingRunnable;
    /**
     * Posted 200 ms after the first frame renders; until it runs, the preview stays drawn over the
     * player. dismiss cancels it.
     */
    private Runnable mHidePreviewRunnable;

    private CallBack mCallback;
    private RocketPlayer mPlayer;
    private VideoBean mVideoBean;
    /**
     * Resolved from the bean in bindVideoBean; playVideo compares it with the player's current URL
     * to decide whether to set the source again.
     */
    private String mVideoUrl;
    private String mModule;
    /**
     * Optional; when present, every playVideo that gets past the network check converts it and
     * saves it to InteractCentre.
     */
    private CardEntity mCardEntity;

    public RocketVideoPlayWidget(@NonNull Context context) {
        super(context);
        init();
    }

    public RocketVideoPlayWidget(@NonNull Context context,
                                 @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RocketVideoPlayWidget(@NonNull Context context,
                                 @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RocketVideoPlayWidget(@NonNull Context context,
                                 @Nullable AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Builds the child stack in drawing order: video container at the bottom, then the preview,
     * play icon and loading view. FrameLayout draws later children on top, so the preview hides
     * the player until it is set to GONE, and the error view, added last in showErrorView, covers
     * everything.
     */
    private void init() {
        mVideoContainer = new FrameLayout(getContext());
        addView(mVideoContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mIvVideoPreview = new ImageView(getContext());
        mIvVideoPreview.setBackgroundColor(getResources().getColor(R.color.default_background));
        addView(mIvVideoPreview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams playIconLP = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playIconLP.gravity = Gravity.CENTER;
        // With centre gravity, the top margin moves the icon 20 dp below the true centre.
        playIconLP.topMargin = DisplayUtil.dpToPx(20.0F);
        mIvVideoPlayIcon = new ImageView(getContext());
        mIvVideoPlayIcon.setImageResource(R.drawable.icon_player_play);
        addView(mIvVideoPlayIcon, playIconLP);

        mLoadingView = new RocketLoadingView(getContext());
        FrameLayout.LayoutParams loadingLP = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLP.gravity = Gravity.CENTER;
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView, loadingLP);

        // The preview is visible whenever no video is rendering, so tapping it is the normal way
        // to start playback.
        mIvVideoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                playVideo();
            }
        });

        mShowLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(VISIBLE);
            }
        };

        mHidePreviewRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIvVideoPreview != null) {
                    mIvVideoPreview.setVisibility(View.GONE);
                }
            }
        };

        mViewVisibilityCalculator = new RectHolder();
        mVideoStatBusiness = new VideoStatTracker();
    }

    /**
     * Inflates and wires the error layout on the first call only; later calls just update the text
     * and make it visible. The message depends on connectivity at the time of the call, and
     * tapping the view hides it and retries playVideo.
     */
    private void showErrorView() {
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(getContext()).inflate(R.layout
                    .video_error_view_layout, null);
            mErrorView.findViewById(R.id.error_back_container).setVisibility(View.GONE);
            addView(mErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mErrorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorView.setVisibility(View.GONE);
                    playVideo();
                }
            });

            mErrorTipTv = (TextView) mErrorView.findViewById(R.id.tv_new_error_tips);
        }
        if (!NetworkUtil.isConnected()) {
            mErrorTipTv.setText(getResources().getString(R.string.common_tips_network_error));
        } else {
            mErrorTipTv.setText(getResources().getString(R.string.video_page_error_tips));
        }
        mErrorView.setVisibility(VISIBLE);
    }

    /**
     * The placeholder and error drawables are the same gray, so a failed load looks the same as a
     * pending one.
     */
    public void setVideoThumbUrl(final String url) {
        ImageHelper.newRequest(url)
                .placeholder(getResources().getDrawable(R.color.constant_gray50))
                .error(getResources().getDrawable(R.color.constant_gray50))
                .into(mIvVideoPreview, null);
    }

    /**
     * Stores the size for the player's pause button, applied when a player is next built, and
     * resizes the play icon at once. The icon already has layout params from init, so the resize
     * runs from construction on.
     */
    public void setPlayButtonSize(int size) {
        mButtonSize = size;
        if (mIvVideoPlayIcon != null && mIvVideoPlayIcon.getLayoutParams() != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvVideoPlayIcon
                    .getLayoutParams();
            lp.height = size;
            lp.width = size;
            mIvVideoPlayIcon.setLayoutParams(lp);
        }
    }

    /**
     * Rebinds the widget to a new item: position becomes the tracker's videoId, recoId its spm and
     * module its source. reset then stops and releases any player left from the previous item.
     * With a null bean, mVideoBean becomes null and a later playVideo shows the load-failure
     * toast.
     */
    public void bindVideoBean(String position, String recoId, String module,
                              @Nullable CardEntity entity, VideoBean bean, final boolean preload) {
        mVideoBean = bean;
        mCardEntity = entity;
        mModule = module;

        mVideoStatBusiness.videoId = position;
        mVideoStatBusiness.spm = recoId;
        mVideoStatBusiness.source = module;
        reset();

        if (bean != null) {
            mVideoBean = bean;

            mVideoUrl = VideoPageViewModel.resolvePlayUrl(mVideoBean);

            // Preloading runs only when the caller asks for it and a play URL was resolved; the
            // vid and expiry are passed along with the URL.
            if (preload && mVideoUrl != null) {
                VideoManager.preloadVideo(bean.getVid(), mVideoUrl, bean.getExpire());
            }
        }
    }

    public void setLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    /**
     * Called only from playVideo when mPlayer is null. It builds a fresh RocketPlayer, attaches
     * every listener, and puts it hidden into the emptied container.
     */
    private void initVideoPlayer() {
        mPlayerInited = true;

        mPlayer = new RocketPlayer(getContext());
        if (mButtonSize != 0) {
            mPlayer.setPauseButtonSize(mButtonSize);
        }
        // On completion the player either restarts for looping or is stopped through stopVideo,
        // which also reports stats and restores the preview and icon.
        mPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer player) {
                mVideoStatBusiness.playbackStats.fullscreen = true;
                mVideoStatBusiness.playbackStats.looping = false;

                Logger.debug("hfy88", "onPlayCompleted");

                if (mIsLoop && mPlayer != null) {
                    mPlayer.start();
                } else {
                    stopVideo();
                }
            }
        });
        // Stays hidden until playVideo has set its source and is about to start it.
        mPlayer.setVisibility(View.GONE);

        mVideoContainer.removeAllViews();
        mVideoContainer.addView(mPlayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer player, int what, Object extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Example: a stall that ends after 150 ms reaches the buffering-end branch
                    // first, which removes this runnable, so the spinner never appears.
                    postDelayed(mShowLoadingRunnable, 200);

                    if (player != null) {
                        mVideoStatBusiness.onBufferingChanged(player.getCurrentPosition(),
                                false, true);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (player != null) {
                        mVideoStatBusiness.onBufferingChanged(player.getCurrentPosition(),
                                true, false);
                    }
                    removeCallbacks(mShowLoadingRunnable);
                    mLoadingView.setVisibility(GONE);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Logger.debug("hfy88", "onRenderStart");
                    // This flag marks that a frame has rendered; onPlayingChanged measures play
                    // time only while it is true.
                    mVideoStatBusiness.playbackStats.looping = true;

                    postDelayed(mHidePreviewRunnable, 200);
                    mIvVideoPlayIcon.setVisibility(View.GONE);
                    removeCallbacks(mShowLoadingRunnable);
                    mLoadingView.setVisibility(GONE);

                    // Only the first rendered frame records its cost and triggers the stat
                    boolean firstRender = false;
                    // A zero value means no first-render cost has been stored yet. Example:
                    // startTime 10000 and a first frame at uptime 10750 store 750.
                    if (mVideoStatBusiness.playbackStats.bufferedPosition == 0L) {
                        mVideoStatBusiness.playbackStats.bufferedPosition = SystemClock.uptimeMillis()
                                - mVideoStatBusiness.playbackStats.startTime;
                        firstRender = true;
                    }

                    if (firstRender && mPlayer != null) {
                        mVideoStatBusiness.toggleStat(mPlayer.getProgress());
                    }
                }
                return false;
            }
        });
        // On failure the preview and icon go back over the player and the retry view is shown. The
        // player itself is kept; the next playVideo releases it through reset.
        mPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer player, int what, Object extra) {
                mLoadingView.setVisibility(GONE);
                mIvVideoPreview.setVisibility(View.VISIBLE);
                mIvVideoPlayIcon.setVisibility(View.VISIBLE);
                showErrorView();
                return false;
            }
        });
        mPlayer.setOnPlayStateChangeListener(new IPlayerListener() {
            @Override
            public void onPlay(IPlayer player) {

            }

            @Override
            public void onPause(IPlayer player) {

            }

            @Override
            public boolean onInfo(IPlayer player, int what, Object extra) {
                return false;
            }

            // Sends a v_buffering event only when a bean is bound, the tracker has a videoId, and
            // playVideo has stamped a start time. The fields are copied into locals before the
            // values are read.
            @Override
            public boolean onError(IPlayer player, int what, Object extra) {
                if (mVideoStatBusiness != null) {
                    VideoStatTracker tracker = mVideoStatBusiness;
                    VideoBean bean = mVideoBean;
                    RocketPlayer currentPlayer = mPlayer;
                    if (bean != null) {
                        if (!TextUtils.isEmpty(tracker.videoId)
                                && tracker.playbackStats.startTime > 0L) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("module", tracker.source);
                            params.put("count", String.valueOf(tracker.playbackStats.stallDuration));
                            params.put("item_id", tracker.videoId);
                            params.put("reco_id", tracker.spm);
                            params.put("buffering_tm",
                                    String.valueOf(tracker.playbackStats.prepareCost));
                            // video_order is added only for the home-tab source, and each such
                            // report advances the StartupMetrics counter.
                            if (StringUtil.isEqual(CardDataSourceType.HOME_TAB_BIU.key,
                                    tracker.source)) {
                                params.put("video_order",
                                        String.valueOf(StartupMetrics.incrementCounter()));
                            }
                            // play_percent stays 0 unless the player reports a positive duration.
                            float playPercent = 0.0F;
                            if (currentPlayer != null && currentPlayer.getDuration() > 0) {
                                playPercent = tracker.effectiveRate(currentPlayer.getProgress());
                            }
                            params.put("max_speed", String.valueOf(bean.mxSpd));
                            params.put("next_speed", String.valueOf(bean.nextSpd));
                            params.put("avg_speed", String.valueOf(bean.avgSpd));
                            params.put("status", String.valueOf(bean.curNetStatus));
                            params.put("net_type", bean.curNetType);
                            params.put("play_percent", String.valueOf(playPercent));
                            StatReporter.reportEvent("video", "v_buffering", params);
                        }
                        Logger.debug("hfy88", "statError");
                    }
                }
                return false;
            }

            @Override
            public void onStart(IPlayer player) {

            }

            @Override
            public void onBufferingUpdate(IPlayer player, int percent) {

            }

            // Stores the time from playVideo to prepared in the state's duration field. Example:
            // startTime 5000 and prepared at 5400 store 400. Nothing is stored when no start time
            // was stamped.
            @Override
            public boolean onPrepared(IPlayer player, boolean isPlaying) {
                PlayerState state = mVideoStatBusiness.playbackStats;
                if (state.startTime != 0L) {
                    state.duration = SystemClock.uptimeMillis() - state.startTime;
                    Logger.debug("hfy88", "onVideoPrepared");
                }
                return true;
            }

            @Override
            public void onPosChanged(IPlayer player, int position) {

            }

            // Adds up played time in bufferState. Any change closes an open interval: for example,
            // lastStartTime 2000 and a pause at 5000 add 3000. A new interval opens only while
            // playing and only after the first frame has rendered.
            @Override
            public void onPlayingChanged(IPlayer player, boolean playing, boolean trickPlay) {
                PlayerState state = mVideoStatBusiness.playbackStats;
                // Add up the time played since playback last started
                if (state.lastStartTime > 0L && state.looping) {
                    long elapsed = SystemClock.uptimeMillis() - state.lastStartTime;
                    if (elapsed > 0L) {
                        state.bufferState = (int) (elapsed + state.bufferState);
                    }
                    // Cleared so the same interval is never added twice when several changes
                    // arrive in a row.
                    state.lastStartTime = 0L;
                    Logger.debug("hfy88", "addUpVideoPlayDuration");
                }
                if (playing && state.looping) {
                    state.lastStartTime = SystemClock.uptimeMillis();
                    Logger.debug("hfy88", "onPlayingStatusChanged");
                }
            }

            @Override
            public void onEnterFullScreen(View view) {

            }

            @Override
            public void onExitFullScreen() {

            }

            @Override
            public void onCompletion(IPlayer player) {

            }

            @Override
            public void onDestroy() {

            }
        });
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * Returns null while no bean is bound.
     */
    public String getSdVideoUrl() {
        return mVideoBean != null ? mVideoBean.getVideoSdUrl() : null;
    }

    /**
     * Shows the spinner right away instead of after the 200 ms buffering delay. Buffering end,
     * first render or an error hides it again.
     */
    public void playVideoWithLoading() {
        mLoadingView.setVisibility(VISIBLE);
        playVideo();
    }

    /**
     * Order matters: reset releases the old player before the stats are restamped, and the client
     * switch happens before the source is set and started.
     */
    public void playVideo() {
        if (mVideoBean == null) {
            ToastDispatcher.showShort(getContext(),
                    getResources().getString(R.string.video_page_load_video_fail));
            return;
        }

        reset();

        // Without a network, only the error view is shown: no player is built and no start time is
        // stamped.
        if (!NetworkUtil.isConnected()) {
            showErrorView();
            return;
        }

        mVideoStatBusiness.playbackStats.startTime = SystemClock.uptimeMillis();
        mVideoStatBusiness.started = false;
        // This is the difference of two clock reads taken back to back, so it is 0 or a few
        // milliseconds.
        mVideoStatBusiness.playbackStats.position = SystemClock.uptimeMillis()
                - mVideoStatBusiness.playbackStats.startTime;
        if (mCardEntity != null) {
            InteractDataEntity interactEntity = CardConverter.toInteractData(mCardEntity);
            InteractCentre.getInstance().saveInteract(interactEntity);
        }

        Logger.debug("hfy88", "onPlayBegain");

        mIvVideoPlayIcon.setVisibility(GONE);
        // reset has just set mPlayer to null, so a new player is built on every call that reaches
        // this point.
        if (mPlayer == null) {
            initVideoPlayer();
        }

        // Make this widget the active video client, dismissing the previous one
        VideoClientManager clientManager = VideoClientManager.getInstance();
        // If another widget holds playback, it is dismissed first; this widget's attach then hides
        // its own play icon.
        if (this != clientManager.currentClient) {
            clientManager.dismissClient(clientManager.currentClient);
            clientManager.currentClient = this;
            clientManager.currentClient.attach();
        }

        if (mPlayer != null) {
            // A local file takes precedence. Otherwise the remote source is set only when it
            // differs from the URL the player already holds.
            if (StringUtil.isNotEmpty(mVideoBean.getLocalPath())) {
                mPlayer.setUrl(mVideoBean.getLocalPath(), null);
            } else if (!StringUtil.isEqual(mPlayer.getVideoUrl(), mVideoUrl)) {
                mPlayer.setUrl(mVideoBean.getVid(), mVideoUrl, mVideoBean.getExpire());
            }

            mPlayer.setVisibility(VISIBLE);
            mPlayer.start();
        }

        // The callback fires after playback has been requested, not when the first frame appears.
        if (mCallback != null) {
            mCallback.onClickPlay();
        }
    }

    /**
     * Stats are toggled whenever a player exists, but the player is stopped and hidden only if it
     * is actually shown on screen. The preview and icon are restored in every case.
     */
    public void stopVideo() {
        if (mPlayer != null) {
            mVideoStatBusiness.toggleStat(mPlayer.getProgress());
        }

        if (mPlayer != null && mPlayer.isShown()) {
            mPlayer.stop();
            mPlayer.setVisibility(View.GONE);
        }
        mIvVideoPreview.setVisibility(VISIBLE);
        mIvVideoPlayIcon.setVisibility(VISIBLE);
    }

    /**
     * Pauses only a shown player and changes no overlay, so the last frame stays visible.
     */
    public void pauseVideo() {
        if (mPlayer != null && mPlayer.isShown()) {
            mPlayer.pause();
        }
    }

    /**
     * True only between initVideoPlayer and the next dismiss, and only while a play URL is bound.
     */
    public boolean hasMediaPlayer() {
        return mVideoUrl != null && mPlayer != null && mPlayerInited;
    }

    /**
     * An alias for dismiss, used by bind and play to start from a clean state.
     */
    public void reset() {
        dismiss();
    }

    public void setCallback(CallBack callback) {
        mCallback = callback;
    }

    /**
     * Hands teardown to the client manager, which also drops this widget as its current client.
     */
    public void release() {
        VideoClientManager.getInstance().dismissClient(this);
    }

    @Override
    public void attach() {
        mIvVideoPlayIcon.setVisibility(GONE);
    }

    /**
     * Pending runnables are cancelled first, so a late one cannot hide the preview or show the
     * spinner after teardown. stopVideo runs before release, so stats are toggled while the player
     * can still report its progress.
     */
    @Override
    public void dismiss() {
        mPlayerInited = false;
        removeCallbacks(mShowLoadingRunnable);
        removeCallbacks(mHidePreviewRunnable);
        mIvVideoPreview.setVisibility(VISIBLE);
        mIvVideoPlayIcon.setVisibility(VISIBLE);
        stopVideo();
        if (mPlayer != null) {
            mVideoContainer.removeAllViews();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public View getVideoPlayerContainer() {
        return mVideoContainer;
    }

    /**
     * Resuming restarts playback from scratch through playVideo, with a new player.
     */
    @Override
    public void onResume() {
        playVideo();
    }

    /**
     * Uses the locally visible rect: a positive top means the view is clipped from above. Example:
     * height 400 and top 100 give 75; bottom 100 gives 25; top and bottom both at or below 0 give
     * 0; any other case counts as fully visible. A zero height returns 0 before any division.
     */
    public int getVisibilityPercent() {
        int percent = 0;

        if (this != null) {
            Rect bounds = mViewVisibilityCalculator.bounds;
            getLocalVisibleRect(bounds);
            int height = getHeight();
            if (height == 0) {
                return 0;
            }

            if (bounds.top > 0) {
                percent = (height - bounds.top) * 100 / height;
            } else if (bounds.bottom > 0 && bounds.bottom < height) {
                percent = bounds.bottom * 100 / height;
            } else if (bounds.top <= 0 && bounds.bottom <= 0) {
                percent = 0;
            } else {
                percent = 100;
            }
        }

        return percent;
    }

    /**
     * Notified after each playVideo that gets past the bean and network checks.
     */
    public interface CallBack {
        void onClickPlay();
    }
}
