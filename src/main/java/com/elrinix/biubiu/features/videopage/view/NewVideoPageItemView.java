/*
 * Shows one video item of a feed, either as a full page (STYLE_NORMAL) or as a card (STYLE_CARD),
 * with the player, thumbnail, author info, interaction counts, danmaku and action buttons.
 * bindData() clears the previous item and loads a CardEntity. The entity's CardBean comes from the
 * entity itself, from CardBeanCache, or from an ItemCardRequest whose result reaches refreshView()
 * through the view model's LiveData. onPageSelected(), onResume() and onStop() start and stop
 * playback; startVideoPlay() creates the player on first use and resetView() releases it. Player
 * callbacks fill load, buffering and play-time counters, which stopVideoPlay() and statEndPlay()
 * report before they are cleared. Interaction and follow-status changes arrive through LiveData
 * observers that hold this view through weak references.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.FirstVvReporter;
import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.StartupTimer;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.performance.DeviceLevel;
import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.share.ShareUtils;
import com.elrinix.biubiu.base.share.ShareInfo.ShareInfoProvider;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.uisupport.CircleImageView;
import com.elrinix.biubiu.base.uisupport.RoundRectDrawHelper;
import com.elrinix.biubiu.base.uisupport.bubble.BubbleTextPopup;
import com.elrinix.biubiu.base.uisupport.bubble.BubbleDismissClickListener;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.player.IPlayer;
import com.elrinix.biubiu.base.video.player.IPlayerListener;
import com.elrinix.biubiu.base.video.player.RocketPlayer;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.CpInfoBean;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.bean.RelatedBean;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.bean.VoteCountBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.TabCache;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatus;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusCentre;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.homepage.NewVideoCardCache;
import com.elrinix.biubiu.features.video.caption.VideoCaptionManager;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.biubiu.features.videopage.VideoRenderingStartObserver;
import com.elrinix.biubiu.features.videopage.danmaku.DanmakuItem;
import com.elrinix.biubiu.features.videopage.danmaku.DanmakuView;
import com.elrinix.biubiu.features.videopage.download.VideoDownloadManager;
import com.elrinix.biubiu.features.videopage.model.DanmakuDispatcher;
import com.elrinix.biubiu.features.videopage.model.ItemCardRequest;
import com.elrinix.biubiu.features.videopage.model.NewVideoPageItemModel;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.biubiu.features.videopage.view.emoji.ISendEmojiCallback;
import com.elrinix.biubiu.features.videopage.view.emoji.SendEmojiWidget;
import com.elrinix.biubiu.floatwindow.impl.upload.share.CardBeanCache;
import com.elrinix.biubiu.floatwindow.impl.upload.share.VideoShareHandler;
import com.elrinix.biubiu.framework.arch.BaseLifecycleView;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.media.video.bean.TextStyle;
import com.elrinix.biubiu.operation.floating.FloatingOperation;
import com.elrinix.biubiu.rebiu.RebiuListActivity;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoBean;
import com.elrinix.biubiu.ugc.utils.CardConverter;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.xlib.image.IImageLoaderListener;
import com.elrinix.xlib.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The view handles its own clicks, menu-dialog actions and emoji-widget callbacks, so every
 * listener registered in initView() and handleShowMenu() routes back into this class.
 */
public class NewVideoPageItemView extends BaseLifecycleView implements View.OnClickListener,
        VideoPageMenuDialog.IMenuActionCallback, ISendEmojiCallback, SendEmojiWidget.IEmojiWidgetListener {

    private static final String TAG1 = "RtVideoPage1";
    private static final String TAG2 = "RtVideoPage2";

    /**
     * Height-to-width ratio of the video area. onMeasure() sets the height to the measured width
     * times this value, so a width of 1080 pixels gives (int) 1440.00007 = 1440 pixels.
     */
    public static final float VIDEO_RATE = 1.3333334F;

    /**
     * Layout style fixed at construction. STYLE_CARD reuses cached card layouts and adds the emoji
     * widget, the vote mark, rounded drawing and the delayed menu animation. STYLE_NORMAL inflates
     * the full-page layout and may move its info bar over the video.
     */
    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_CARD = 2;

    /**
     * Lets the host react to this item. ACTION_DELETE and ACTION_VIDEO_COMPLETED pass the bound
     * CardEntity as param, and ACTION_SEND_EMOJI passes the ImageView reported by the emoji
     * widget.
     */
    public interface IVideoItemActionCallback {

        int ACTION_DELETE = 1;

        int ACTION_SEND_EMOJI = 2;

        int ACTION_VIDEO_COMPLETED = 3;

        void onAction(int action, Object param);
    }

    /**
     * Values kept in mCurrentErrorCode. A tap on the error view sends a new detail request for
     * ERROR_CODE_NO_DATA and restarts playback for ERROR_CODE_VIDEO_ERROR and ERROR_CODE_NO_NET;
     * the click handler does nothing for ERROR_CODE_OFFLINE.
     */
    private static final int ERROR_CODE_NO_DATA = 1;
    private static final int ERROR_CODE_VIDEO_ERROR = 2;
    private static final int ERROR_CODE_OFFLINE = 3;
    private static final int ERROR_CODE_NO_NET = 4;

    /**
     * Position set by the host. showRebiuGuide() shows its bubble only for position 2.
     */
    private int mPosition;

    private NewVideoPageItemModel mViewModel;

    private View mMainLayout;

    private FrameLayout mVideoPlayerFl;

    private RocketPlayer mVideoPlayer;

    /**
     * Resolved online play URL. refreshView() compares it with a newly resolved one so that a
     * preload is considered only when the URL changes. resetVideoData() and resetData() clear it.
     */
    private String mVideoUrl;

    /**
     * mIsPlaying mirrors the last combined playing-and-not-paused state the player reported.
     * mIsPageSelected is true while this item is the selected page, and the tap handling and
     * completion handling depend on it.
     */
    private boolean mIsPlaying, mIsPageSelected;

    /**
     * Set on the first start of a play session so that reportPlayStart() and postPlay() run once
     * per session; stopVideoPlay() clears it.
     */
    private boolean mHasStart;

    /**
     * Guards postPlay() so each session posts its play to InteractCentre at most once.
     */
    private boolean mHasPostPlay;

    private RelativeLayout mVideoMainFl;

    private RelativeLayout mErrorViewRl;

    private ImageView mVideoThumIv;

    private CircleImageView mAvtarIv;

    private TextView mAuthorNameTv;

    private ImageView mMenuIv;

    private TextView mTvVideoTopic;

    private TextView mTvVoteMark;

    private TextView mErrorTipTv;

    private TextView mRebiuCountTv;

    private ImageView mRebiuIv;

    private TextView mShareCountTv;

    private ImageView mShareIv;

    private RelativeLayout mInfoBar;

    private VideoPlayProgressBar mProgressBar;

    /**
     * Counts onInfo events with what 901 that arrive while offline before anything has played.
     * When the count passes 5, the no-network error is shown. Both the playing transition and
     * onStart() reset it.
     */
    private int mErrorInfoTime;

    /**
     * Pending check, posted with a 500 ms delay, that shows the loading bar during an initial
     * load. It is null when no check is queued.
     */
    private Runnable mLoadingRunnable;

    private DanmakuDispatcher mDanmakuManager;

    private IVideoItemActionCallback mActionCallback;

    private CardEntity mCardEntity;

    private String mItemId;

    private CardBean mCardBean;

    private CpInfoBean mCpInfoBean;

    private RelatedBean mRelatedBean;

    private IAccount.IAccountLoginStateChangeListener mLoginStateListener;

    private VideoBean mVideoBean;

    private int mCurrentErrorCode;

    /**
     * True once onCompletion() has reported a full play in this session. stopVideoPlay() then
     * skips its own finish report, and later loops of the same session are not reported again.
     */
    private boolean mHascompleted;

    /**
     * Wall-clock time of the first startVideoPlay() in a session. It is the fallback base for the
     * reported play time and load time.
     */
    private long mStartVideoTime;

    /**
     * Milliseconds from the start of play to the first playing state. A value of 0 means nothing
     * has played yet; the loading, buffering, danmaku and offline-error checks all test for that.
     */
    private long mLoadTime;

    /**
     * Milliseconds of playing time gathered in this session. onPause() adds each finished stretch
     * and statEndPlay() adds the open one.
     */
    private long mTotalPlayTime;

    /**
     * The three buffering fields feed the v_buffering report: the number of intervals, their
     * summed length, and the start time of the open interval (0 when none is open).
     */
    private int mBufferingCount = 0;

    private long mBufferingTime = 0;

    private long mSingleBufferingTime = 0;

    /**
     * Start time of the current playing stretch. A value of 0 means no stretch is being timed, and
     * statEndPlay() then sends no v_buffering event.
     */
    private long mPlayingStartTime;

    private InnerInteractDataChangedCallback mInnerDataChangedCallback;

    private TextView mEmojiCountTv;

    private ImageView mEmojiIconView;

    private SendEmojiWidget mSendEmojiWidget;

    /**
     * True while the host is stopped, or while the item stays unresumed. It blocks automatic
     * starts in onPageSelected() and refreshView(), and the replay in onCompletion().
     */
    private boolean mIsPaused = false;

    private ImageView mDownloadIv;

    private VideoShareHandler mShareClickListener = new VideoShareHandler();

    private DanmakuView mDanmakuView;

    /**
     * System touch slop. dispatchTouchEvent() treats movement below it on both axes as a tap.
     */
    private int mTouchSlop = ViewConfiguration.get(AppGlobals.getContext()).getScaledTouchSlop();
    private int mDownX;
    private int mDownY;
    private String mActivitySpm;
    private int mStyle;
    private RoundRectDrawHelper mRoundRectViewHelper;
    /**
     * Pending menu animation for STYLE_CARD. While it is non-null, preShowMenuAnimate() posts no
     * second one.
     */
    private Runnable mShowMenuAnimateRunnable = null;
    /**
     * Most recently posted danmaku runnable, kept so that stopVideoPlay() can remove it. The
     * runnable clears it after binding data to a dispatcher.
     */
    private Runnable mShowDanmakuRunnable;
    private BubbleTextPopup mBubbleGuide;
    private InteractObserver mObserverInteract;
    private FollowStatusObserver mObserverFollow;
    private boolean mIsFullScreen;
    /**
     * Topic picked in refreshView(): the first topic with contentType 102 or 103, otherwise the
     * result of VideoPageHelper.findChallengeTopic().
     */
    private TopicBean mTopicBean;

    /**
     * The view model, observers and (for STYLE_CARD) the rounded-corner helper are created first.
     * initView() must then run before resetView(), because resetView() touches the views that
     * initView() looks up.
     */
    public NewVideoPageItemView(@NonNull Context context, String spm, int style) {
        super(context);
        mStyle = style;
        mActivitySpm = spm;
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), NewVideoPageItemModel.class);
        mObserverInteract = new InteractObserver(this);
        mObserverFollow = new FollowStatusObserver(this);
        if (mStyle == STYLE_CARD) {
            mRoundRectViewHelper = new RoundRectDrawHelper(this);
        }
        initView(context);
        resetView();
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setActionCallback(IVideoItemActionCallback callback) {
        mActionCallback = callback;
    }

    /**
     * Looks up views in the chosen layout. The card and normal layouts keep the author views in
     * different parents. The emoji widget and vote mark are looked up only for STYLE_CARD, so
     * those fields stay null for STYLE_NORMAL; later code checks for that before using them.
     */
    private void initView(Context context) {
        if (mStyle == STYLE_CARD) {
            NewVideoCardCache cardCache = NewVideoCardCache.getInstance();
            // Takes a pre-inflated card view out of NewVideoCardCache's queue when one is
            // available, so no two items share a view. Otherwise a new one is inflated.
            // onDetachedFromWindow() refills the queue when it is empty.
            View reuseView = cardCache.cardViews.isEmpty() ? null : cardCache.cardViews.removeFirst();
            if (reuseView != null) {
                mMainLayout = reuseView;
            } else {
                mMainLayout = LayoutInflater.from(context).inflate(R.layout.app_new_video_page_card, this, false);
            }
        } else {
            mMainLayout = LayoutInflater.from(context).inflate(R.layout.app_new_video_page, this, false);
        }
        addView(mMainLayout);

        mVideoMainFl = mMainLayout.findViewById(R.id.rl_play_video_main);
        mInfoBar = mMainLayout.findViewById(R.id.rl_new_video_page_infobar);
        mErrorViewRl = mMainLayout.findViewById(R.id.rl_new_error_view);
        mDanmakuView = mMainLayout.findViewById(R.id.danmakuview_new_video);
        mVideoThumIv = mVideoMainFl.findViewById(R.id.iv_new_video_thum);
        mVideoPlayerFl = mVideoMainFl.findViewById(R.id.fl_new_video_player);

        if (mStyle == STYLE_CARD) {
            mAvtarIv = mVideoMainFl.findViewById(R.id.iv_new_author_avtar);
            mEmojiCountTv = mInfoBar.findViewById(R.id.tv_biumoji_count);
            mEmojiIconView = mInfoBar.findViewById(R.id.iv_biumoji);
            mAuthorNameTv = mVideoMainFl.findViewById(R.id.tv_new_author_name);
            mSendEmojiWidget = mMainLayout.findViewById(R.id.sewg_send_emoji);
            mSendEmojiWidget.setSpm(mActivitySpm);
            mSendEmojiWidget.setSendEmojiCallback(this);
            mSendEmojiWidget.setEmojiWidgetListener(this);
            mEmojiCountTv.setOnClickListener(this);
            mEmojiIconView.setOnClickListener(this);
            mTvVideoTopic = mVideoMainFl.findViewById(R.id.tv_topic);
            mTvVoteMark = mVideoMainFl.findViewById(R.id.tv_vote_mark);
        } else {
            mAvtarIv = mInfoBar.findViewById(R.id.iv_new_author_avtar);
            mAuthorNameTv = mInfoBar.findViewById(R.id.tv_new_author_name);
            mTvVideoTopic = mMainLayout.findViewById(R.id.tv_topic);
        }

        mMenuIv = mInfoBar.findViewById(R.id.iv_new_author_menu);
        mDownloadIv = mInfoBar.findViewById(R.id.iv_new_download);
        mRebiuIv = mInfoBar.findViewById(R.id.iv_new_rebiu);
        mRebiuCountTv = mInfoBar.findViewById(R.id.iv_new_rebiu_count);
        mShareIv = mInfoBar.findViewById(R.id.iv_new_share);
        mShareCountTv = mInfoBar.findViewById(R.id.tv_share_count);
        mProgressBar = mMainLayout.findViewById(R.id.view_new_video_title_line);
        mErrorTipTv = mErrorViewRl.findViewById(R.id.tv_new_error_tips);

        mMenuIv.setOnClickListener(this);
        mAuthorNameTv.setOnClickListener(this);
        mAvtarIv.setOnClickListener(this);
        mDownloadIv.setOnClickListener(this);
        mRebiuIv.setOnClickListener(this);
        mRebiuCountTv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mShareCountTv.setOnClickListener(this);
        mErrorViewRl.setOnClickListener(this);
        // A layout may lack the topic or vote view, so listeners are set only on views that were
        // found.
        if (mTvVideoTopic != null) {
            mTvVideoTopic.setOnClickListener(this);
        }
        if (mTvVoteMark != null) {
            mTvVoteMark.setOnClickListener(this);
        }
    }

    /**
     * Forces the video area to the full measured width and a height of width × VIDEO_RATE. A
     * second measure pass runs only when that height changed, so children get the new size in the
     * same layout. For a width of 720, the area becomes 960 high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams mainLp = mVideoMainFl.getLayoutParams();
        mainLp.width = getMeasuredWidth();
        int videoInfoHeight = (int)(mainLp.width * VIDEO_RATE);
        if (mainLp.height != videoInfoHeight) {
            mainLp.height = videoInfoHeight;
            mVideoMainFl.setLayoutParams(mainLp);
            if (mSendEmojiWidget != null) {
                // The emoji widget spans the video area plus the info bar.
                mSendEmojiWidget.getLayoutParams().height = videoInfoHeight + mInfoBar.getMeasuredHeight();
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // In the full-page style, when the video height, the info bar and the emoji layout height
        // together exceed the measured height, the info bar is moved from below the video to
        // overlay its bottom edge and is given a background. Because the check tests for the BELOW
        // rule, the move happens only once.
        if (mStyle == STYLE_NORMAL) {
            // Set infobar pos
            RelativeLayout.LayoutParams infoBarLp = (RelativeLayout.LayoutParams) mInfoBar.getLayoutParams();
            if (infoBarLp.getRules()[RelativeLayout.BELOW] == R.id.rl_play_video_main) {
                int infoBarHeight = mInfoBar.getMeasuredHeight();
                float emojiLayoutHeight = getResources().getDimension(R.dimen.video_emoji_layout_roulette_height);
                if (mainLp.height + infoBarHeight + emojiLayoutHeight > getMeasuredHeight()) {
                    // New params carry only the ALIGN_BOTTOM rule, so the BELOW rule is gone and
                    // later passes skip this block.
                    RelativeLayout.LayoutParams reLp = new RelativeLayout.LayoutParams(infoBarLp.width, infoBarLp.height);
                    reLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_play_video_main);
                    mInfoBar.setLayoutParams(reLp);
                    mInfoBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_infobar_bg));
                }
            }
        }
    }

    public int getVideoLayoutHeight() {
        return mVideoPlayerFl.getHeight();
    }

    /**
     * Creates a RocketPlayer and puts its video view into the player frame, replacing any earlier
     * view. One listener object is registered for every player callback. startVideoPlay() calls
     * this on first use and sets the URL afterwards.
     */
    private void initVideoPlayer() {
        mVideoPlayer = new RocketPlayer(getContext());
        mVideoPlayerFl.removeAllViews();
        mVideoPlayerFl.addView(mVideoPlayer.getVideoView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        IPlayerListener listener = new IPlayerListener() {
            @Override
            public void onPlayingChanged(IPlayer player, boolean playing, boolean paused) {
                // Reacts only when the combined playing-and-not-paused state changes: entering
                // play starts the progress bar and leaving it stops the bar.
                boolean isPlaying = playing && !paused;
                if (mIsPlaying != isPlaying) {
                    if (isPlaying) {
                        mErrorInfoTime = 0;
                        // The duration is multiplied by 1000 for the progress bar, which is the
                        // same scale statEndPlay() uses when it divides mTotalPlayTime by 1000 to
                        // compare with getDuration().
                        int videoDuration = player.getDuration() * 1000;

                        mProgressBar.setDuration(videoDuration);
                        mProgressBar.startProgress();
                    } else {
                        mProgressBar.stopProgress();
                    }

                    // The load time is measured once, at the first change into playing, as the gap
                    // from mPlayingStartTime (set by onStart(), or here when it is still 0). For
                    // example, onStart() at t = 1000 and playing at t = 1800 gives 800 ms.
                    if (isPlaying && mLoadTime == 0) {
                        if (mPlayingStartTime == 0) {
                            mPlayingStartTime = System.currentTimeMillis();
                        }
                        mLoadTime = System.currentTimeMillis() - mPlayingStartTime;
                    }

                    mIsPlaying = isPlaying;
                }
            }

            @Override
            public void onCompletion(IPlayer player) {
                // Ignored unless this item is the selected page. The first completion in a session
                // reports a finished play with progress 1. The progress bar is reset, and if the
                // item is shown and not paused, the host is told and startVideoPlay() runs again,
                // which repeats the video.
                Logger.warn(TAG2, "onCompletion:");
                if (!mIsPageSelected) {
                    return;
                }
                if (!mHascompleted) {
                    StatReporter.reportPlayFinish(1f, mItemId, mLoadTime / 1000f, getItemRecoId());
                    mHascompleted = true;
                }
                mProgressBar.resetProgress();
                if (!isShown() || mIsPaused) {
                    return;
                }

                if (mActionCallback != null) {
                    mActionCallback.onAction(IVideoItemActionCallback.ACTION_VIDEO_COMPLETED, mCardEntity);
                }

                startVideoPlay();
            }

            @Override
            public void onStart(IPlayer player) {
                // Starts timing a playing stretch unless one is already open, and resets the
                // offline-error counter.
                if (mPlayingStartTime == 0) {
                    mPlayingStartTime = System.currentTimeMillis();
                }
                mErrorInfoTime = 0;
            }

            @Override
            public boolean onError(IPlayer player, int what, Object extra) {
                // A failure while the player holds the local file path switches to the online URL
                // without showing an error. Any other failure shows the no-network or video error
                // view, reports the error and clears the start time and URL. Returning false
                // leaves the error unconsumed.
                Logger.info(TAG2, "onError: what=" + what + ";extra=" + extra + "  mp:" + mPosition);
                if (player != null && mVideoBean != null
                        && StringUtil.isEqual(player.getVideoUrl(), mVideoBean.getLocalPath())) {
                    //本地播发失败尝试在线
                    String onlineUrl = VideoPageViewModel.resolvePlayUrl(mVideoBean);
                    mVideoPlayer.setUrl(mVideoBean.getVid(), onlineUrl, mVideoBean.getExpire());
                } else {
                    if (!NetworkUtil.isNetworkConnected()) {
                        showErrorView(ERROR_CODE_NO_NET);
                    } else {
                        showErrorView(ERROR_CODE_VIDEO_ERROR);
                    }
                    statPlayErrorInfo(what, extra);
                    resetVideoData();
                }
                return false;
            }

            @Override
            public boolean onInfo(IPlayer player, int what, Object extra) {

                // Before the first play, with no network, 901 events are counted; the sixth one
                // shows the no-network error, reports it and stops the player.
                if (mLoadTime == 0 && what == 901 && !NetworkUtil.isNetworkConnected()) {
                    mErrorInfoTime++;
                    if (mErrorInfoTime > 5) {
                        showErrorView(ERROR_CODE_NO_NET);
                        resetVideoData();
                        statPlayErrorInfo(what, extra);
                        if (mVideoPlayer != null) {
                            mVideoPlayer.stop();
                        }
                    }

                } else if (what == 3) { // 视频开始被渲染
                    // The shared observer notifies its listeners only for the first rendered frame
                    // it sees. The flag is set before the loop, so later frames from any item skip
                    // the notification.
                    VideoRenderingStartObserver renderingStartObserver = VideoRenderingStartObserver.getInstance();
                    if (!renderingStartObserver.renderingStarted) {
                        renderingStartObserver.renderingStarted = true;
                        synchronized (renderingStartObserver) {
                            for (VideoRenderingStartObserver.IVideoRenderingListener renderingListener
                                    : renderingStartObserver.listeners) {
                                renderingListener.onVideoRenderingStart();
                            }
                        }
                    }
                    // Fades the thumbnail out over 150 ms so the video shows, then schedules
                    // danmaku and the card menu animation and hides the loading indicator. The
                    // startup metrics record and report the first frame.
                    mVideoThumIv.setAlpha(1f);
                    mVideoThumIv.animate().alpha(0f).setDuration(150).start();
                    preShowDanmaku();
                    preShowMenuAnimate();
                    stopLoading();
                    if (mCardBean != null) {
                        StartupMetrics.markTimeIfSource(mCardBean.getId(), "first_video_first_frame");
                    }
                    StartupMetrics.report();

                } else if (what == 701) {
                    // Before the first play, loading goes through the delayed path. After it, when
                    // extra is a non-zero Integer and the session has not completed, a buffering
                    // interval is opened and counted.
                    startLoading(mLoadTime == 0);

                    if (extra instanceof Integer && (Integer)extra != 0
                            && mHascompleted == false && mLoadTime != 0) {
                        mSingleBufferingTime = System.currentTimeMillis();
                        mBufferingCount++;
                    }

                } else if (what == 702) {
                    // Closes an open buffering interval under the same conditions that opened it.
                    // For example, opened at t = 5000 and closed at t = 5300, it adds 300 ms to
                    // mBufferingTime.
                    if (extra instanceof Integer && (Integer)extra != 0
                            && mHascompleted == false && mLoadTime != 0
                            && mSingleBufferingTime != 0) {
                        mBufferingTime += System.currentTimeMillis() - mSingleBufferingTime;
                        mSingleBufferingTime = 0;
                    }
                    stopLoading();
                }

                return true;
            }

            @Override
            public void onBufferingUpdate(IPlayer player, int percent) {
            }

            @Override
            public boolean onPrepared(IPlayer player, boolean start) {
                Logger.info(TAG2, "onPrepared");
                return true;
            }

            @Override
            public void onPlay(IPlayer player) {
                Logger.info(TAG2, "onPlay");
            }

            @Override
            public void onPause(IPlayer player) {
                Logger.info(TAG2, "onPause");
                // Adds the finished playing stretch to the total and clears its start, so
                // statEndPlay() does not count it again.
                if (mPlayingStartTime > 0) {
                    mTotalPlayTime += System.currentTimeMillis() - mPlayingStartTime;
                    mPlayingStartTime = 0;
                }
            }

            @Override
            public void onDestroy() {
                Logger.info(TAG2, "onDestroy");
            }

            @Override
            public void onPosChanged(IPlayer player, int pos) {
            }

            @Override
            public void onEnterFullScreen(View videoView) {
                Logger.info(TAG2, "onEnterFullScreen");
            }

            @Override
            public void onExitFullScreen() {
                Logger.info(TAG2, "onExitFullScreen");
            }
        };

        mVideoPlayer.setOnBufferingUpdateListener(listener);

        mVideoPlayer.setOnErrorListener(listener);

        mVideoPlayer.setOnInfoListener(listener);

        mVideoPlayer.setOnPreparedListener(listener);

        mVideoPlayer.setOnPlayStateChangeListener(listener);

        // 播放大小切换时的回调
        mVideoPlayer.setOnScreenChangeListener(listener);

        // 播放器销毁回调
        mVideoPlayer.setOnDestroyListener(listener);

        mVideoPlayer.setOnPosChangeListener(listener);

        // 播放完成回调
        mVideoPlayer.setOnCompletionListener(listener);
    }

    public boolean isInitDanmakuManager() {
        return mDanmakuManager != null;
    }

    /**
     * Schedules the first danmaku binding 1.5 s after the first frame when bullet_on is set. Its
     * default is on except on low-end devices. The runnable checks the setting again when it runs.
     */
    private void preShowDanmaku() {
        long delay = 1500;
        if (SharedPreferenceHelper.getSettingHelper(getContext()).getBoolean("bullet_on", !DeviceLevel.isLowEnd())) {
            showDanmaku(delay, true);
        }
    }

    /**
     * Replaces mShowDanmakuRunnable with a new runnable and posts it through ThreadUtil after the
     * given delay.
     */
    private void showDanmaku(long delay, boolean isInit) {
        mShowDanmakuRunnable = createShowDanmakuRunnable(isInit);
        ThreadUtil.postDelayed(2, mShowDanmakuRunnable, delay);
    }

    /**
     * Builds danmaku items from the card's emoji vote counts and binds them to the danmaku view.
     * With isInit true, a dispatcher is created if none exists. With isInit false, an existing
     * dispatcher is required, otherwise nothing happens. The bullet_on setting is read again when
     * the runnable runs and defaults to on there.
     */
    private Runnable createShowDanmakuRunnable(final boolean isInit) {
        return new Runnable() {
            @Override
            public void run() {
                if (!SharedPreferenceHelper.getSettingHelper(getContext()).getBoolean("bullet_on", true)) {
                    return;
                }
                if (mCardBean == null) {
                    return;
                }

                final InteractBean interactBean = mCardBean.getInteract();

                if (interactBean != null) {
                    if (isInit) {
                        if (mDanmakuManager == null) {
                            mDanmakuManager = new DanmakuDispatcher(mDanmakuView);
                        }
                    }
                    if (mDanmakuManager != null) {
                        DanmakuDispatcher dispatcher = mDanmakuManager;
                        VoteCountBean voteCount = interactBean.getVoteCount();
                        // Surplus counts left from an earlier binding are cleared first, so only
                        // this binding's surplus stays queued.
                        dispatcher.remainingCounts.clear();
                        if (voteCount != null && dispatcher.danmakuView != null) {
                            Pair emojiInfo = voteCount.getEmojiInfo();
                            if (emojiInfo != null) {
                                // The pair holds the total vote count first and a map from emoji
                                // key to its count second. The casts assume exactly these types.
                                long totalCount = (Long) emojiInfo.first;
                                HashMap<String, Long> countMap = (HashMap<String, Long>) emojiInfo.second;
                                if (totalCount > 0 && !CollectionUtil.isMapEmpty(countMap)) {
                                    Set<Map.Entry<String, Long>> entries = countMap.entrySet();
                                    if (!CollectionUtil.isCollectionEmpty(entries)) {
                                        List<DanmakuItem> danmakuItems = new ArrayList<>();
                                        for (Map.Entry<String, Long> entry : entries) {
                                            String emojiKey = entry.getKey();
                                            long emojiCount = entry.getValue();
                                            long showCount;
                                            // Show at most 50 in total, the rest of each emoji stays pending
                                            if (totalCount > 50) {
                                                // Each emoji gets its share of a 50-item budget,
                                                // truncated toward zero. With a total of 200 and 80
                                                // for one emoji, 80 / 200 * 50 = 20 are shown and
                                                // the other 60 go to remainingCounts. Because of
                                                // truncation the shown items can add up to slightly
                                                // less than 50.
                                                showCount = (long) ((float) emojiCount / totalCount * 50.0F);
                                                long remainCount = emojiCount - showCount;
                                                if (remainCount > 0) {
                                                    dispatcher.remainingCounts.put(emojiKey, remainCount);
                                                }
                                            } else {
                                                showCount = emojiCount;
                                            }
                                            int groupSize;
                                            // Splits the shown count into groups sized by
                                            // DanmakuDispatcher.pickWeightedIndex(), with the last
                                            // group cut down to what is left. With 7 to show and
                                            // group sizes of 3, the groups are 3, 3 and 1. A count
                                            // of zero adds no item.
                                            for (; showCount > 0; showCount -= groupSize) {
                                                groupSize = DanmakuDispatcher.pickWeightedIndex();
                                                if (groupSize > showCount) {
                                                    groupSize = (int) showCount;
                                                }
                                                danmakuItems.add(new DanmakuItem(emojiKey, groupSize));
                                            }
                                        }
                                        // Shuffling mixes the groups of different emoji before
                                        // they are bound.
                                        Collections.shuffle(danmakuItems);
                                        Logger.info("DanmakuHandler", "manage bindDanmakuData:" + danmakuItems.size());
                                        dispatcher.danmakuView.bindDanmakuData(danmakuItems);
                                        // The dispatcher, which holds remainingCounts, is set as
                                        // the view's danmaku callback.
                                        dispatcher.danmakuView.setDanmakuCallback(dispatcher);
                                    }
                                }
                            }
                        }
                        // Clearing the field marks this runnable as finished, so stopVideoPlay()
                        // has nothing left to remove.
                        mShowDanmakuRunnable = null;
                    }
                }
            }
        };
    }

    /**
     * Redraws from an existing CardBean, then observes the view model's card LiveData with this
     * view as lifecycle owner. It also observes interaction data again for the current item,
     * because onDetachedFromWindow() removed those observers.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCardBean != null) {
            refreshView(false, mCardBean);
        }
        mViewModel.getLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object data) {
                CardBean cardBean = (CardBean)data;
                // Results whose id is not the current item's are dropped. A null result with no
                // card yet shows the no-data error. A null result while a card is shown changes
                // nothing, because refreshView() ignores null.
                if (cardBean != null && !StringUtil.isEqual(cardBean.getId(), mItemId)) {
                    return;
                }
                if (mCardBean == null && cardBean == null) {
                    showErrorView(ERROR_CODE_NO_DATA);
                } else {
                    refreshView(true, cardBean);
                }
            }
        });

        if (!TextUtils.isEmpty(mItemId)) {
            observeInteractData(mItemId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside a RecyclerView, touch events pass through unchanged.
        if (!(getParent() instanceof RecyclerView)) {
            return super.dispatchTouchEvent(ev);
        }

        int curX = (int)ev.getX();
        int curY = (int)ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = curX;
                mDownY = curY;
                // ACTION_DOWN still reaches the children but is reported as handled, so this view
                // keeps receiving the later events of the gesture.
                super.dispatchTouchEvent(ev);
                return true;

            case MotionEvent.ACTION_UP:
                int deltaX = Math.abs(curX - mDownX);
                int deltaY = Math.abs(curY - mDownY);

                // A tap on an item that is not selected scrolls the list by this item's top,
                // bringing it to the list's top edge, and is consumed so the children never see
                // it. For example, a top of 600 scrolls by 600 pixels.
                if (!mIsPageSelected && deltaX < mTouchSlop && deltaY < mTouchSlop) {
                    ((RecyclerView)getParent()).smoothScrollBy(0, getTop());
                    return true;
                }

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ends playback as a deselection that keeps the current pause state, resets the views and
     * releases the player, cancels the pending menu animation, refills the card cache for
     * STYLE_CARD, and removes the interaction observers.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPageSelected(false, !mIsPaused);
        resetView();
        if (mShowMenuAnimateRunnable != null) {
            removeCallbacks(mShowMenuAnimateRunnable);
            mShowMenuAnimateRunnable = null;
        }

        if (mStyle == STYLE_CARD) {
            NewVideoCardCache cardCache = NewVideoCardCache.getInstance();
            if (cardCache.cardViews.isEmpty()) {
                cardCache.inflateCard();
            }
        }

        // remove interact observer
        LiveData liveData = InteractCentre.getInstance().getLiveData(mItemId);
        // Removes every observer this owner has on the item's interaction LiveData, including
        // mObserverInteract.
        liveData.removeObservers(this);
    }

    /**
     * The rounded-corner helper draws after the children are drawn; only STYLE_CARD creates one.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRoundRectViewHelper != null) {
            mRoundRectViewHelper.draw(canvas);
        }
    }

    /**
     * Acts only when the selection or the pause state differs from the stored one, so repeated
     * calls with the same arguments do nothing. Selecting observes follow and interaction data,
     * starts playback unless paused, and may show the rebiu guide. Deselecting stops and reports
     * playback. For example, (true, false) after (true, true) only records the pause.
     */
    public void onPageSelected(boolean isPageSelected, boolean isResumed) {
        if (mIsPageSelected != isPageSelected || mIsPaused != !isResumed) {
            mIsPaused = !isResumed;
            mIsPageSelected = isPageSelected;

            if (isPageSelected) {
                observeLiveData();

                if (!mIsPaused) {
                    startVideoPlay();
                }

                showRebiuGuide();

            } else {
                stopVideoPlay();
            }
        }
    }

    /**
     * Posts the play to InteractCentre and removes the entity from TabCache, at most once per
     * session. It needs both a card and author info; without them, nothing is posted in this
     * session.
     */
    private void postPlay() {
        if (mHasPostPlay) {
            return;
        }
        if (mCardBean != null && mCpInfoBean != null) {
            InteractDataEntity entity = CardConverter.toInteractData(mCardEntity);
            InteractCentre.getInstance().postPlay(entity);
            TabCache.getInstance().removeEntities(mCardEntity);
            mHasPostPlay = true;
        }
    }

    private void observeLiveData() {
        if (mCpInfoBean != null && StringUtil.isNotEmpty(mCpInfoBean.getId())) {
            observeFollowStatus(mCpInfoBean.getId());
        }
        observeInteractData(mItemId);
    }

    /**
     * Shows the player frame and creates the player with its URL on first use, preferring the
     * local file. It then starts playback unless the user paused or it is already playing. The
     * first start in a session records mStartVideoTime, reports the play start and posts the play.
     * The loading indicator is requested only when nothing has played yet.
     */
    private void startVideoPlay() {
        mVideoPlayerFl.setVisibility(View.VISIBLE);
        mErrorViewRl.setVisibility(View.GONE);
        if (mVideoPlayer == null) {
            initVideoPlayer();
            if (mVideoBean != null) {
                if (StringUtil.isNotEmpty(mVideoBean.getLocalPath())) {
                    // A local file is set without a vid. onError() falls back to the online URL if
                    // the file fails.
                    mVideoPlayer.setUrl(mVideoBean.getLocalPath(), null);
                } else {
                    mVideoPlayer.setUrl(mVideoBean.getVid(), mVideoUrl, mVideoBean.getExpire());
                }
            }
        }

        if (mVideoPlayer == null) {
            return;
        }

        // A user pause wins over automatic starts from selection, resume, refresh, retry or
        // replay.
        if (mVideoPlayer.isPauseByUser() || mVideoPlayer.isPlaying()) {
            return;
        }
        if (mStartVideoTime == 0) {
            mStartVideoTime = System.currentTimeMillis();
        }
        if (mVideoPlayer.getProgress() <= 0.0f && mLoadTime == 0) {
            startLoading(true);
        }
        if (!mHasStart) {
            StatReporter.reportPlayStart(mItemId, getItemRecoId());
            postPlay();
            mHasStart = true;
        }
        mVideoPlayer.start();
        if (mCardBean != null) {
            StartupMetrics.markTimeIfSource(mCardBean.getId(), "first_video_play_start");
        }
    }

    /**
     * For buffering after the first play, the bar shows loading at once and any pending delayed
     * check is cancelled. For an initial load, the check runs after 500 ms and shows loading only
     * if nothing has played by then, so a fast start shows no loading. A second call while a check
     * is pending adds nothing.
     */
    private void startLoading(boolean isInitPlay) {
        if (!isInitPlay) {
            mProgressBar.startLoading();
            if (mLoadingRunnable != null) {
                removeCallbacks(mLoadingRunnable);
                mLoadingRunnable = null;
            }
        } else {
            if (mLoadingRunnable == null) {
                mLoadingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoPlayer.getProgress() <= 0.0f && mLoadTime == 0) {
                            mProgressBar.startLoading();
                        }
                        mLoadingRunnable = null;
                    }
                };
                postDelayed(mLoadingRunnable, 500);
            }
        }
    }

    /**
     * Cancels any pending delayed check and hides the loading bar.
     */
    private void stopLoading() {
        removeCallbacks(mLoadingRunnable);
        mLoadingRunnable = null;
        mProgressBar.stopLoading();
    }

    /**
     * Ends a play session. It reports the finish unless a completion was already reported, reports
     * the play-end stats, stops the player, restores the thumbnail, and clears all session
     * counters and flags so that the next startVideoPlay() begins a new session. The player object
     * stays; only the danmaku dispatcher is dropped.
     */
    private void stopVideoPlay() {
        mDanmakuManager = null;
        if (!mHascompleted) {
            // The reported time is the load time once one is known, otherwise the time since the
            // session started. For example, a load time of 800 ms is reported as 0.8.
            long playTime = System.currentTimeMillis() - mStartVideoTime;
            if (mLoadTime != 0) {
                playTime = mLoadTime;
            }
            StatReporter.reportPlayFinish(mVideoPlayer == null ? 0 : mVideoPlayer.getProgress(), mItemId,
                    (float)playTime / 1000, getItemRecoId());
        }
        // This runs before the counters below are cleared, because statEndPlay() reads them.
        statEndPlay();
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
        mVideoThumIv.animate().cancel();
        mVideoThumIv.setAlpha(1f);
        mVideoThumIv.setVisibility(View.VISIBLE);

        stopLoading();
        mDanmakuView.stopDanmaku();
        mStartVideoTime = 0;
        mHasStart = false;
        mHascompleted = false;
        mLoadTime = 0;
        mTotalPlayTime = 0;
        mPlayingStartTime = 0;
        mBufferingCount = 0;
        mBufferingTime = 0;
        mSingleBufferingTime = 0;
        mErrorInfoTime = 0;

        mIsPlaying = false;
        mHasPostPlay = false;
        mProgressBar.resetProgress();
        if (mShowDanmakuRunnable != null) {
            ThreadUtil.removeRunnable(mShowDanmakuRunnable);
            mShowDanmakuRunnable = null;
        }
    }

    /**
     * Gives an empty string when no entity is bound.
     */
    private String getItemRecoId() {
        return mCardEntity == null ? "" : mCardEntity.getRecoId();
    }

    /**
     * Only the change into full screen adds the status-bar margin to the menu icon; the change out
     * of it leaves the margin as it is.
     */
    public void setIsFullscreen(boolean isFullScreen) {

        mIsFullScreen = isFullScreen;
        if (mIsFullScreen) {
            DisplayUtil.applyStatusBarTopMargin(mMenuIv);
        }
    }

    /**
     * Fills a missing CardBean from CardBeanCache, then stores the entity and its item id. With a
     * card, it preloads the video; without one, it starts a detail request. A null entity, or an
     * empty item id, shows the no-data error instead.
     */
    private void updateCardAndPreloadVideo(final CardEntity cardEntity) {
        if (cardEntity == null) {
            showErrorView(ERROR_CODE_NO_DATA);
            return;
        }

        if (cardEntity.getCardBean() == null) {
            CardBeanCache cardCache = CardBeanCache.getInstance();
            String itemId = cardEntity.getItemId();
            CardBean cardBean = cardCache.cardBeans.get(itemId);
            if (cardBean != null) {
                cardEntity.setCardBean(cardBean);
            }
        }

        mCardEntity = cardEntity;
        mItemId = mCardEntity.getItemId();

        if (StringUtil.isEmpty(mItemId)) {
            showErrorView(ERROR_CODE_NO_DATA);
            return;
        }

        CardBean cardBean = cardEntity.getCardBean();
        if (cardBean != null) {
            mCardBean = cardBean;
            mVideoBean = cardBean.getVideo();
            preloadVideo();
        } else {
            // 请求数据
            mCurrentErrorCode = ERROR_CODE_NO_DATA;
            requestDetail(mItemId);
        }

        if (mCardBean != null) {
            updateRebiuInfo(cardBean.getInteract());
        }
    }

    /**
     * The card style always shows text: the rebiu count, or a label when the count is zero. The
     * full-page style switches to the count icon and shows the number only when it is non-zero;
     * for example, 5 shows "5". Null interaction data leaves the views untouched.
     */
    private void updateRebiuInfo(InteractBean interact) {
        if (interact != null) {
            long rebiuCount = interact.getRebiuCount();
            if (mStyle == STYLE_CARD) {
                mRebiuIv.setImageResource(R.drawable.icon_rebiu_entrance);
                mRebiuCountTv.setVisibility(View.VISIBLE);
                String rebiuTv = "";
                if (rebiuCount > 0) {
                    rebiuTv = String.valueOf(rebiuCount);
                } else {
                    rebiuTv = getResources().getString(R.string.card_info_rebiu);
                }
                mRebiuCountTv.setText(rebiuTv);

            } else {
                if (rebiuCount != 0) {
                    mRebiuIv.setImageResource(R.drawable.icon_rebiu_count_entrance);
                    mRebiuCountTv.setText(String.valueOf(rebiuCount));
                    mRebiuCountTv.setVisibility(View.VISIBLE);

                } else {
                    mRebiuIv.setImageResource(R.drawable.icon_rebiu_entrance);
                    mRebiuCountTv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Warms the video cache with the resolved online URL before playback starts.
     */
    private void preloadVideo() {
        if (mVideoBean != null) {
            String videoUrl = VideoPageViewModel.resolvePlayUrl(mVideoBean);
            VideoManager.preloadVideo(mVideoBean.getVid(), videoUrl, mVideoBean.getExpire());
        }
    }

    /**
     * Sets the shared observer's item id before observing, so every callback carries the current
     * id.
     */
    private void observeInteractData(String itemId) {
        mObserverInteract.itemId = itemId;
        InteractCentre.getInstance().getLiveData(itemId).observe(this, mObserverInteract);
    }

    /**
     * Applies pushed interaction data to the card and to the emoji, share and rebiu views, then
     * forwards it to the inner callback. It does nothing until a card is bound.
     */
    private void onChanged(String itemId, @Nullable InteractDataEntity entity) {
        if (entity == null || entity.getInteractBean() == null || mCardBean == null) {
            return;
        }
        InteractBean interact = entity.getInteractBean();
        mCardBean.setInteract(interact);

        long emojiCount = InteractBean.getVoteTotalCount(interact);
        setEmojiCount(emojiCount);
        setShareCount(interact.getShareCount());
        updateRebiuInfo(interact);
        if (mInnerDataChangedCallback != null) {
            mInnerDataChangedCallback.onChanged(itemId, interact);
        }
    }

    public CardEntity getData() {
        return mCardEntity;
    }

    @Override
    public void onSend(ImageView target) {
        if (mActionCallback != null) {
            mActionCallback.onAction(IVideoItemActionCallback.ACTION_SEND_EMOJI, target);
        }
    }

    /**
     * Hides the author info while the emoji layout is open. onDissmiss() brings it back only when
     * the author has an avatar, an id and a name, the same test refreshView() uses.
     */
    @Override
    public void onShow() {
        mAvtarIv.setVisibility(View.GONE);
        mAuthorNameTv.setVisibility(View.GONE);
    }

    @Override
    public void onDissmiss() {
        boolean success = mCpInfoBean != null && StringUtil.isNotEmpty(mCpInfoBean.getAvatarUrl())
                && StringUtil.isNotEmpty(mCpInfoBean.getId())
                && StringUtil.isNotEmpty(mCpInfoBean.getName());
        if (success) {
            mAvtarIv.setVisibility(View.VISIBLE);
            mAuthorNameTv.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Returns true when the back press closed the emoji layout, so the host can skip its own
     * handling.
     */
    public boolean onBackPress() {
        boolean ret = false;
        if (mSendEmojiWidget != null && mSendEmojiWidget.isShowLayout()) {
            mSendEmojiWidget.dissmissLayout();
            ret = true;
        }
        return ret;
    }

    public void setInnerChangedCallback(InnerInteractDataChangedCallback callback) {
        mInnerDataChangedCallback = callback;
    }

    /**
     * Adds one danmaku item only when a dispatcher exists and bullet_on is set.
     */
    public void addDanmaku(String text, int count) {
        if (mDanmakuManager==null||!SharedPreferenceHelper.getSettingHelper(getContext()).getBoolean("bullet_on", true)) {
            return;
        }
        DanmakuDispatcher dispatcher = mDanmakuManager;
        Logger.warn("DanmakuHandler", "manage addDanmaku:" + count);
        dispatcher.danmakuView.addDanmakuData(new DanmakuItem(text, count, 1));
    }

    public interface InnerInteractDataChangedCallback {
        void onChanged(String itemId, InteractBean interactBean);
    }

    /**
     * Observes the follow-status LiveData for the given id, with this view as lifecycle owner.
     */
    private void observeFollowStatus(String itemId) {
        FollowStatusCentre centre = FollowStatusCentre.getInstance();
        centre.getLiveData(itemId).observe(this, mObserverFollow);
    }

    private void onChanged(@Nullable FollowStatusEntity statusEntity) {
        refreshFollowView(statusEntity);
    }

    /**
     * Hides the player and thumbnail behind the error view and stops loading. The tip text is the
     * network-error string for ERROR_CODE_NO_NET and the generic string for the other known codes;
     * an unknown code keeps the old text. The stored code decides what a tap on the error view
     * retries.
     */
    private void showErrorView(int errorCode) {
        mCurrentErrorCode = errorCode;
        mErrorViewRl.setVisibility(View.VISIBLE);
        mVideoPlayerFl.setVisibility(View.GONE);
        mVideoThumIv.setVisibility(View.GONE);
        switch (errorCode) {
            case ERROR_CODE_NO_DATA:
            case ERROR_CODE_VIDEO_ERROR:
            case ERROR_CODE_OFFLINE:
                mErrorTipTv.setText(getResources().getString(R.string.video_page_error_tips));
                break;
            case ERROR_CODE_NO_NET:
                mErrorTipTv.setText(getResources().getString(R.string.common_tips_network_error));
                break;
            default:
                break;
        }
        stopLoading();
    }

    private void closeErrorView() {
        mErrorViewRl.setVisibility(View.GONE);
    }

    /**
     * Applies a CardBean to the whole item: topic, thumbnail, URL and preload, player URL, author,
     * menu and share buttons, counts, topic or vote label, and bar color. It starts playback when
     * this item is selected and not paused. A null card changes nothing. mCardEntity must already
     * be bound, because the card is stored back into it.
     */
    private void refreshView(boolean isChangedData, CardBean card) {
        CardBean cardBean = card;
        if (cardBean != null) {
            mCardEntity.setCardBean(cardBean);
            mCardBean = cardBean;
            mVideoBean = mCardBean.getVideo();
            {
                CardBean cardBeanVar = mCardBean;
                final TopicBean topicBean;
                // Picks the first topic with contentType 102 or 103. If no topic has one, the
                // fallback from VideoPageHelper.findChallengeTopic() is used.
                if (cardBeanVar == null || CollectionUtil.isCollectionEmpty((Collection) cardBeanVar.topics)) {
                    topicBean = null;
                } else {
                    topicBean = CollectionUtil.getFirst(CollectionUtil.filter(cardBeanVar.topics,
                            new VideoPageHelper.MapperTopic() {
                                @Override
                                public boolean need(TopicBean bean) {
                                    return bean.contentType == 102 || bean.contentType == 103;
                                }
                            }));
                }
                mTopicBean = topicBean == null ? VideoPageHelper.findChallengeTopic(cardBeanVar) : topicBean;
            }
            // The old thumbnail is cleared first so it does not show while the new one loads.
            // ThumbLoadListener ignores results whose URL no longer matches the current one.
            mVideoThumIv.setImageBitmap(null);
            if (mVideoBean != null) {
                StartupMetrics.setPageSource(mCardBean.getId());
                if (StringUtil.isNotEmpty(mVideoBean.getThumbUrl())) {
                    StartupMetrics.markTimeIfSource(mCardBean.getId(), "first_video_load_image_start");
                    String thumbUrl = mVideoBean.getThumbUrl();
                    ImageHelper.newRequest(thumbUrl)
                            .module(mCardEntity.getSourceType())
                            .fetch(new ThumbLoadListener(this, thumbUrl));
                }

                String videoUrl = VideoPageViewModel.resolvePlayUrl(mVideoBean);
                // Preloads only when the resolved URL is new and the refresh did not come from the
                // view model's LiveData.
                if(mVideoUrl == null || !StringUtil.isEqual(videoUrl, mVideoUrl)) {
                    mVideoUrl = videoUrl;
                    if (!isChangedData) {
                        VideoManager.preloadVideo(mVideoBean.getVid(), mVideoUrl, mVideoBean.getExpire());
                    }
                }
                // An existing player is given the new URL. Without a player, startVideoPlay() sets
                // the URL when it creates one.
                if(mVideoPlayer!=null){
                    if (StringUtil.isNotEmpty(mVideoBean.getLocalPath())) {
                        mVideoPlayer.setUrl(mVideoBean.getLocalPath(), null);
                    } else {
                        mVideoPlayer.setUrl(mVideoBean.getVid(), mVideoUrl, mVideoBean.getExpire());
                    }
                }

                if (mIsPageSelected && !mIsPaused) {
                    startVideoPlay();
                }
                StartupTimer.begin(System.currentTimeMillis());
            }
            mCpInfoBean = mCardBean.getCpInfo();
            // With no author, the avatar and name are hidden but keep their space (INVISIBLE). An
            // author missing an avatar, an id or a name removes them (GONE).
            if (mCpInfoBean == null) {
                mAvtarIv.setVisibility(View.INVISIBLE);
                mAuthorNameTv.setVisibility(View.INVISIBLE);
            } else {
                boolean success = StringUtil.isNotEmpty(mCpInfoBean.getAvatarUrl())
                        && StringUtil.isNotEmpty(mCpInfoBean.getId()) && StringUtil.isNotEmpty(mCpInfoBean.getName());
                if (success) {
                    mAvtarIv.setVisibility(View.VISIBLE);
                    mAuthorNameTv.setVisibility(View.VISIBLE);
                    Drawable defaultAvtarDrawable = getResources().getDrawable(R.drawable.icon_avatar_default);
                    ImageHelper.newRequest(mCpInfoBean.getAvatarUrl())
                            .placeholder(defaultAvtarDrawable)
                            .error(defaultAvtarDrawable)
                            .into(mAvtarIv, null);
                    mAuthorNameTv.setText(mCpInfoBean.getName());
                } else {
                    mAvtarIv.setVisibility(View.GONE);
                    mAuthorNameTv.setVisibility(View.GONE);
                }
            }

            mRelatedBean = mCardBean.getRelated();
            mMenuIv.setVisibility(View.VISIBLE);
            mMenuIv.setAlpha(1f);
            // Resetting the menu alpha and this reference lets the next first frame schedule the
            // menu animation again.
            mShowMenuAnimateRunnable = null;
            if (mStyle != STYLE_CARD) {
                mDownloadIv.setVisibility(View.VISIBLE);
            }
            mShareIv.setVisibility(View.VISIBLE);
            InteractBean interact = mCardBean.getInteract();
            if (interact != null) {
                long emojiCount = InteractBean.getVoteTotalCount(interact);

                setEmojiCount(emojiCount);
                setShareCount(interact.getShareCount());
                if (mInnerDataChangedCallback != null) {
                    mInnerDataChangedCallback.onChanged(mItemId, interact);
                }
            }
            // Both labels are hidden first, then at most one is shown: the topic title for
            // contentType 102, or the vote mark for 103 when FloatingOperation allows it.
            if (mTvVideoTopic != null) {
                mTvVideoTopic.setVisibility(GONE);
            }
            if (mTvVoteMark != null) {
                mTvVoteMark.setVisibility(GONE);
            }
            if (mTopicBean != null) {
                if (mTopicBean.contentType == 102) {
                    if (mTvVideoTopic != null) {
                        mTvVideoTopic.setText(mTopicBean.title);
                        mTvVideoTopic.setVisibility(VISIBLE);
                    }
                } else if (mTopicBean.contentType == 103) {
                    if (FloatingOperation.getInstance().shouldShow() && mTvVoteMark != null) {
                        mTvVoteMark.setVisibility(VISIBLE);
                    }
                }
            }

            setCardBarBg(mCardBean);
        }
    }

    /**
     * Colors the card info bar from the card's caption style. caption_color is used only when
     * caption_style is not a known style name and the color parses; otherwise a known style's
     * colorInt is used unless the style is named black. A white result, an unknown style, or no
     * caption style leaves the bar transparent (color 0). For example, an unknown style with
     * caption_color "#FF0000" gives a red bar.
     */
    private void setCardBarBg(CardBean card) {
        if (STYLE_CARD == mStyle && mInfoBar != null) {
            int textColor = Color.WHITE;
            if (card.ugc_data != null) {
                String caption_style = card.ugc_data.caption_style;
                if (!TextUtils.isEmpty(caption_style)) {

                    // A custom color counts only for style names the caption manager does not
                    // know, and only when a color string is present.
                    boolean isCustomColor = !VideoCaptionManager.getInstance().stylesByName.containsKey(caption_style)
                            && StringUtil.isNotBlank(card.ugc_data.caption_color);

                    try {
                        if (isCustomColor) {
                            textColor = Color.parseColor(card.ugc_data.caption_color);
                        }
                    } catch (Exception e) {
                        // A color that does not parse falls back to white, which leads to the
                        // style lookup below.
                        textColor = Color.WHITE;
                    }

                    if (textColor == Color.WHITE) {
                        TextStyle textStyle = VideoCaptionManager.getInstance().stylesByName.get(caption_style);

                        if (textStyle != null && !StringUtil.equalsIgnoreCase(textStyle.name, "black")) {
                            textColor = textStyle.colorInt;
                        } else {
                            textColor = Color.WHITE;
                        }
                    }

                    if (textColor != Color.WHITE) {
                        mInfoBar.setBackgroundColor(textColor);
                    } else {
                        mInfoBar.setBackgroundColor(0);
                    }
                } else {
                    mInfoBar.setBackgroundColor(0);
                }
            } else {
                mInfoBar.setBackgroundColor(0);
            }

        }
    }

    /**
     * Positive counts are formatted with CountFormatter; zero or less shows the label text.
     * Nothing happens for STYLE_NORMAL, which never looks up the emoji count view.
     */
    public void setEmojiCount(long count) {
        if (mEmojiCountTv != null) {
            if (count > 0) {
                mEmojiCountTv.setText(CountFormatter.format(count));

            } else {
                mEmojiCountTv.setText(R.string.card_info_biumoji);
            }
        }
    }

    private void setShareCount(long count) {
        if (mShareCountTv != null) {
            if (count > 0) {
                mShareCountTv.setText(CountFormatter.format(count));
            } else {
                mShareCountTv.setText(R.string.card_info_share);
            }
        }
        // The share count text is visible only in the card style.
        if (mStyle == STYLE_CARD) {
            mShareCountTv.setVisibility(View.VISIBLE);
        } else {
            mShareCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * For STYLE_CARD, 2.8 s after the first frame, fades out the menu icon and plays the download
     * Lottie animation. At most one animation is pending at a time.
     */
    private void preShowMenuAnimate() {
        if (mStyle == STYLE_CARD) {
            long delay = 2800;
            if (mShowMenuAnimateRunnable == null) {
                mShowMenuAnimateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showDownloadMenuAnimate();
                    }
                };
                postDelayed(mShowMenuAnimateRunnable, delay);
            }
        }
    }

    private void showDownloadMenuAnimate() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mMenuIv, "alpha", 1f, 0f);
        animator.setDuration(200);
        animator.start();
        ((LottieAnimationView)findViewById(R.id.lottie_download_menu)).playAnimation();
    }

    /**
     * An empty id sends no request. A different id replaces the tracked one even while an earlier
     * request is still loading.
     */
    private void requestDetail(String itemId) {
        if (StringUtil.isNotEmpty(itemId)) {
            NewVideoPageItemModel viewModel = mViewModel;
            // Skip when the same item is already being requested
            if (!viewModel.loading || !StringUtil.isEqual(itemId, viewModel.itemId)) {
                viewModel.loading = true;
                viewModel.itemId = itemId;
                new ItemCardRequest(itemId, new NewVideoPageItemModel.ItemCardCallback(viewModel, itemId)).execute();
            }
        }
    }

    /**
     * Ignores status about the current account. Otherwise it copies whether the author is followed
     * into mCpInfoBean, which the menu and other readers see.
     */
    private void refreshFollowView(FollowStatusEntity statusEntity) {
        if (statusEntity == null || AccountManager.getInstance().isCurrentAccount(statusEntity.getId())) {
            return;
        }
        boolean isFollow = statusEntity.getStatus() == FollowStatus.FOLLOWED;

        if (mCpInfoBean != null) {
            mCpInfoBean.setIsFollow(isFollow);
        }
    }

    /**
     * Builds the user URL with uid, item_id and name parameters. It routes there with the spm's
     * last segment replaced by video.author. Nothing happens without author info.
     */
    private void openPersonalPage() {
        if (mCpInfoBean != null) {
            String userUrl = URLUtil.appendParam("user", "uid", mCpInfoBean.getId());
            userUrl = URLUtil.appendParam(userUrl, "item_id", mItemId);
            userUrl = URLUtil.appendParam(userUrl, "name", mCpInfoBean.getName());
            RocketsRouter.openUrlFrom(StatReporter.replaceLastSegment(mActivitySpm,"video.author"), userUrl);
        }
    }

    /**
     * Entry point for a new item. resetData() and resetView() must run first so that the old
     * item's data and player are gone before updateCardAndPreloadVideo() loads the new one. The
     * share handler is then bound to the same entity.
     */
    public void bindData(CardEntity cardEntity) {
        resetData();
        resetView();
        updateCardAndPreloadVideo(cardEntity);
        mShareClickListener.bind(cardEntity, getContext(), mActivitySpm);
    }

    /**
     * Only in STYLE_CARD, at position 2, and only while the is_show_rebiu_guide flag is unset:
     * after 100 ms, a bubble is shown anchored on the rebiu icon. Setting the flag keeps it from
     * showing again, and the bubble is dismissed 3 s later if it is still showing.
     */
    private void showRebiuGuide() {
        if (STYLE_CARD == mStyle && mPosition == 2
                && !SharedPreferenceHelper.getSettingHelper(getContext()).isFlagSet("is_show_rebiu_guide")) {
            mRebiuIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBubbleGuide = new BubbleTextPopup(getContext());
                    BubbleTextPopup bubble = mBubbleGuide;
                    if (bubble.popupWindow != null) {
                        bubble.popupWindow.getContentView().setOnClickListener(new BubbleDismissClickListener(bubble));
                    }
                    mBubbleGuide.setBubbleBackground(R.drawable.biubiu_video_bubble_down_bg);
                    BubbleTextPopup guide = mBubbleGuide;
                    String tip = getResources().getString(R.string.rebiu_guide_tips);
                    guide.textView.setText(tip);
                    guide.popupWindow.show(mRebiuIv);
                    SharedPreferenceHelper.getSettingHelper(getContext()).putBoolean("is_show_rebiu_guide",true);
                    ThreadUtil.postDelayed(2, new Runnable() {
                        @Override
                        public void run() {
                            if (mBubbleGuide != null) {
                                mBubbleGuide.dismissIfShowing();
                            }
                        }
                    }, 3 * 1000);
                }
            }, 100);
        }
    }

    /**
     * Clears the bound item's data. View state is cleared separately by resetView().
     */
    private void resetData() {
        mCardEntity = null;
        mVideoBean = null;
        mRelatedBean = null;
        mCpInfoBean = null;
        mCardBean = null;
        mTopicBean = null;
        mItemId = null;
        mCurrentErrorCode = 0;
        mVideoUrl = null;
    }

    /**
     * Returns the views to their empty state, releases the player, and clears the dispatcher and
     * the pause flag.
     */
    private void resetView() {
        mAvtarIv.setVisibility(View.INVISIBLE);
        mAuthorNameTv.setVisibility(View.INVISIBLE);
        stopLoading();
        mVideoThumIv.setImageBitmap(null);
        mVideoThumIv.setAlpha(1f);
        mVideoThumIv.setVisibility(View.VISIBLE);
        mErrorViewRl.setVisibility(View.GONE);
        mVideoPlayerFl.setVisibility(View.VISIBLE);
        removeVideoPlayer();

        mMenuIv.setVisibility(View.GONE);
        mMenuIv.setAlpha(1f);
        mDownloadIv.setVisibility(View.GONE);
        mShareIv.setVisibility(View.GONE);
        mShareCountTv.setVisibility(View.GONE);

        setEmojiCount(0);
        setShareCount(0);

        if (mSendEmojiWidget != null) {
            mSendEmojiWidget.dissmissLayout();
        }

        // Author views end up visible after the INVISIBLE step above; refreshView() sets their
        // final state once a card arrives.
        mAvtarIv.setVisibility(View.VISIBLE);
        mAuthorNameTv.setVisibility(View.VISIBLE);

        if (mTvVideoTopic != null) {
            mTvVideoTopic.setVisibility(GONE);
        }
        if (mTvVoteMark != null) {
            mTvVoteMark.setVisibility(GONE);
        }
        mDanmakuManager = null;
        mIsPaused = false;
    }

    /**
     * Removes the video view from the frame before releasing the player, and then clears the URL
     * and the start time.
     */
    private void removeVideoPlayer() {
        mVideoPlayerFl.removeAllViews();
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        resetVideoData();
    }

    private void resetVideoData() {
        mPlayingStartTime = 0;
        mVideoUrl = null;
    }

    /**
     * Requires mCardBean, mCpInfoBean and mCardEntity to be non-null, because each one is read
     * without a check.
     */
    private InteractDataEntity buildInteractData() {
        InteractDataEntity interactDataEntity = new InteractDataEntity();
        interactDataEntity.setId(mCardBean.getId());
        interactDataEntity.setInteractBean(mCardBean.getInteract());
        interactDataEntity.setAuthorId(mCpInfoBean.getId());
        interactDataEntity.setRecoId(mCardEntity.getRecoId());
        interactDataEntity.setSourceType(mCardEntity.getSourceType());
        return interactDataEntity;
    }

    /**
     * The empty array subscribes to no module events.
     */
    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    /**
     * Reports the total play time, including any open stretch. Then, when an item is bound and a
     * stretch is open, it sends a v_buffering event with buffering count and time, load time, play
     * percent and network speeds. It clears no counters; stopVideoPlay() and onStop() clear
     * mPlayingStartTime and mTotalPlayTime afterwards.
     */
    private void statEndPlay() {

        if (mPlayingStartTime > 0) {
            mTotalPlayTime += System.currentTimeMillis() - mPlayingStartTime;
        }
        if (mTotalPlayTime > 0) {
            StatReporter.reportPlayEnd(mItemId, (float)mTotalPlayTime / 1000, getItemRecoId());
        }

        if (!TextUtils.isEmpty(mItemId) && mPlayingStartTime > 0) {
            Map<String, String> values = new HashMap<>();
            values.put("module", mCardEntity.getSourceType());
            values.put("count", String.valueOf(mBufferingCount));
            values.put("item_id", mItemId);
            values.put("reco_id", getItemRecoId());

            long loadTime = mLoadTime;
            // Without a measured load time, the time since the session start is sent.
            if (loadTime == 0) {
                loadTime = System.currentTimeMillis() - mStartVideoTime;
            }
            values.put("load_tm", String.valueOf(loadTime));
            values.put("buffering_tm", String.valueOf(mBufferingTime));

            // Items from the home tab also get a running video_order counter.
            if (StringUtil.isEqual(CardDataSourceType.HOME_TAB_BIU.key, mCardEntity.getSourceType())) {
                values.put("video_order", String.valueOf(StartupMetrics.incrementCounter()));
            }
            float playPercent = 0.0f;
            if (mVideoPlayer != null && mVideoPlayer.getDuration() > 0) {
                // Integer division truncates to whole seconds. For example, 4500 ms against a
                // duration of 10 gives 4 / 10 = 0.4; at or beyond the duration, the percent is
                // capped at 1.
                float timePointer = mTotalPlayTime / 1000;

                if (timePointer >= mVideoPlayer.getDuration()) {
                    playPercent = 1.0f;
                } else {
                    playPercent = timePointer / mVideoPlayer.getDuration();
                }
            }
            if (mCardBean != null && mCardBean.getVideo() != null) {
                values.put("max_speed", String.valueOf(mCardBean.getVideo().mxSpd));
                values.put("next_speed", String.valueOf(mCardBean.getVideo().nextSpd));
                values.put("avg_speed", String.valueOf(mCardBean.getVideo().avgSpd));
                values.put("status", String.valueOf(mCardBean.getVideo().curNetStatus));
                values.put("net_type", mCardBean.getVideo().curNetType);
            }
            values.put("play_percent", String.valueOf(playPercent));
            StatReporter.reportAsync("video", "v_buffering", values);
        }

        StartupMetrics.report();
    }

    /**
     * Reports the play-end stats, pauses the player and danmaku, marks the item paused, and clears
     * the play and buffering counters. mLoadTime and the session flags are kept, so onResume()
     * continues the same session without a new start report.
     */
    public void onStop() {
        statEndPlay();

        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
        if (mDanmakuManager != null) {
            mDanmakuManager.danmakuView.pauseDanmaku();
        }

        mIsPaused = true;
        mPlayingStartTime = 0;
        mTotalPlayTime = 0;

        mBufferingCount = 0;
        mBufferingTime = 0;
        mSingleBufferingTime = 0;
    }

    /**
     * Only the selected item resumes; startVideoPlay() still respects a user pause.
     */
    public void onResume() {
        if (mIsPageSelected) {
            mIsPaused = false;
            startVideoPlay();
            if (mDanmakuManager != null) {
                mDanmakuManager.danmakuView.resumeDanmaku();
            }
        }
    }

    /**
     * Handles menu actions. 0 asks for confirmation and passes ACTION_DELETE with the entity to
     * the host. 1 applies the danmaku setting. 2 downloads the video, or asks the user to log in
     * first.
     */
    @Override
    public void onAction(int action) {
        switch (action) {
            case 0:
                final RocketConfirmDialog dialog = new RocketConfirmDialog(getContext());
                dialog.setTitle(getResources().getString(R.string.video_page_delete_video_dialog_title));
                dialog.setLeftButtonText(getResources().getString(R.string.more_panel_item_delete));
                dialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                    @Override
                    public void onClickLeft(RocketConfirmDialog dialog) {
                        if (mActionCallback != null) {
                            mActionCallback.onAction(IVideoItemActionCallback.ACTION_DELETE, mCardEntity);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(RocketConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                };
                dialog.show();
                break;

            case 1:
                if (SharedPreferenceHelper.getSettingHelper(getContext()).getBoolean("bullet_on", true)) {
                    // After the first play, a dispatcher may be created. Before it, showDanmaku()
                    // acts only on an existing one.
                    showDanmaku(0, mLoadTime > 0);
                } else {
                    mDanmakuView.stopDanmaku();
                }
                break;

            case 2:
                // When logged out, starts login and registers a single listener that repeats
                // action 2 after a successful login. The listener unregisters itself after any
                // result, and the same object is reused on later attempts.
                if (!AccountManager.getInstance().isLogined() && getContext() instanceof Activity) {
                    AccountManager.getInstance().loginForActivityResult(mActivitySpm, (Activity) getContext(), -1);
                    StatReporter.reportOperation("104", mActivitySpm, null);
                    if (mLoginStateListener == null) {
                        mLoginStateListener = new IAccount.IAccountLoginStateChangeListener() {
                            @Override
                            public void accountLoginStatusChanged(int result) {
                                if (result == AccountManager.LOGIN_SUCCESS) {
                                    ThreadUtil.post(2, new Runnable() {
                                        @Override
                                        public void run() {
                                            onAction(2);
                                        }
                                    });
                                }
                                AccountManager.getInstance().unRegisterAccountStateChangeListener(mLoginStateListener);
                            }
                        };
                    }
                    AccountManager.getInstance().registerAccountStateChangeListener(mLoginStateListener);

                } else {
                    VideoDownloadManager videoDownloadManager = new VideoDownloadManager(getContext(), mActivitySpm);
                    videoDownloadManager.startDownload(mCardEntity, false, new VideoDownloadManager.OnDownloadListener() {
                        @Override
                        public void onSuccess(String savePath) {
                            // do nothing
                        }

                        @Override
                        public void onFail() {
                            ToastDispatcher.showShort(getContext(), getContext().getString(R.string.biu_video_save_fail_text));
                        }
                    });
                    // Reports the save action with the spm's last segment replaced by more.save.
                    Map<String, String> map = new HashMap<>();
                    map.put("spm", StatReporter.replaceLastSegment(mActivitySpm, "more.save"));
                    map.put("item_id", mItemId);
                    StatReporter.uploadLogServer("103", "2101", map);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_biumoji_count:
            case R.id.iv_biumoji:
                mSendEmojiWidget.showLayout();
                break;
            case R.id.iv_new_author_avtar:
            case R.id.tv_new_author_name:
                FirstVvReporter.reportOnce("biu.home.author.author");
                openPersonalPage();
                break;
            case R.id.iv_new_author_menu:
                handleShowMenu();
                break;

            // The download icon downloads directly in STYLE_NORMAL and opens the menu in
            // STYLE_CARD.
            case R.id.iv_new_download:
                if(mStyle != STYLE_CARD) {
                    onAction(2);
                } else {
                    handleShowMenu();
                }
                break;

            case R.id.iv_new_rebiu:
            case R.id.iv_new_rebiu_count:
                // Opens the rebiu list with the item id, title and, when available, the rebiu
                // count, then reports the click. Nothing happens without a card.
                if (mCardBean != null) {
                    RebiuInfoBean rebiuBean = new RebiuInfoBean();
                    rebiuBean.itemid = mCardBean.getId();
                    rebiuBean.title = mCardBean.getTitle();
                    if (mCardBean.getInteract() != null) {
                        rebiuBean.rebiuCount = mCardBean.getInteract().getRebiuCount();
                    }
                    RebiuListActivity.open(getContext(), mActivitySpm, rebiuBean, mCardEntity);
                    statClickRebiu();
                }
                break;

            case R.id.iv_new_share:
            case R.id.tv_share_count:
                // WhatApp
                boolean isShareAvilable = ShareUtils.isShareAvailable(getContext(),
                        ShareInfoProvider.getItemInfo("Whatsapp"));
                // When that share target is available, shares through share item 101; otherwise
                // opens the menu and its share options.
                if (isShareAvilable) {
                    mShareClickListener.onShareByVideoFile(101);
                    mShareClickListener.onShareItemClick(101);
                } else {
                    handleShowMenu();
                }
                break;

            case R.id.tv_topic:
                if (mTopicBean != null) {
                    VideoPageHelper.openTopicPage(getContext(), StatReporter.replaceLastSegment(mActivitySpm, "video.topics"),
                            mTopicBean, mItemId);
                }
                break;
            case R.id.tv_vote_mark:
                if (mTopicBean != null) {
                    Context context = getContext();
                    String spm = StatReporter.replaceLastSegment(mActivitySpm, "video.vote");
                    String voteUrl = CommonParamsFacade.addCommonParams(URLUtil.appendParam(ApiUrls.actVideoUrl, "id", mItemId), false);
                    RocketsRouter.openUrlIn(spm, voteUrl, context, 0);
                }
                break;

            // The retry depends on the stored error code: a new detail request for missing data, a
            // playback restart for video or network errors.
            case R.id.rl_new_error_view:
                if (mCurrentErrorCode == ERROR_CODE_NO_DATA) {
                    requestDetail(mItemId);

                } else if (mCurrentErrorCode == ERROR_CODE_VIDEO_ERROR || mCurrentErrorCode == ERROR_CODE_NO_NET) {
                    startVideoPlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the author id, the related challenge, the item id and share data to a menu dialog.
     * This view receives the dialog's actions through onAction().
     */
    private void handleShowMenu() {
        String userId = mCpInfoBean == null ? "" : mCpInfoBean.getId();
        String challengeId = null;
        String challengeTitle = null;
        if (mRelatedBean != null) {
            challengeId = mRelatedBean.getId();
            challengeTitle = mRelatedBean.getTitle();
        }

        VideoPageMenuDialog.ItemInfo info = new VideoPageMenuDialog.ItemInfo();
        info.userId = userId;
        info.challengeId = challengeId;
        info.challengeTitle = challengeTitle;
        info.itemId = mItemId;
        info.source = mActivitySpm;
        VideoPageMenuDialog menuDialog = new VideoPageMenuDialog(getContext(), info);
        menuDialog.pageName = mActivitySpm;
        menuDialog.setShareData(CardConverter.toShareBean(mCardBean, mActivitySpm));
        menuDialog.setShareListener(mShareClickListener);
        menuDialog.show();
        menuDialog.actionCallback = this;
    }

    /**
     * Reports a playback error with the network type, quality and average speed, plus the play URL
     * and expiry when a video is bound.
     */
    private void statPlayErrorInfo(int what, Object extra) {
        Map<String, String> params = new HashMap<>();
        params.put("play_status", "error");
        params.put("what", String.valueOf(what));
        if (extra != null) {
            params.put("extra", extra.toString());
        }
        params.put("real_net", NetworkUtil.getNetworkTypeName());
        params.put("net_state", String.valueOf(NetSpeedMonitor.calculateQuality()));
        params.put("net_speed", String.valueOf(NetSpeedMonitor.averageSpeed));
        if (mVideoBean != null) {
            params.put("play_url", VideoPageViewModel.resolvePlayUrl(mVideoBean));
            params.put("expire", String.valueOf(mVideoBean.getExpire()));
        }
        StatReporter.reportAsync("play", "v_played", params);
    }

    /**
     * empty is 1 when there is no card, no interaction data, or zero rebius.
     */
    private void statClickRebiu() {
        Map<String, String> value = new HashMap<>();
        if (mCardBean == null || mCardBean.getInteract() == null || mCardBean.getInteract().getRebiuCount() == 0) {
            value.put("empty", "1");
        } else {
            value.put("empty", "0");
        }
        StatReporter.reportWithSpmClick("104", mStyle == STYLE_CARD ? "biu.home.card.rebiu" :  "biu.play.action.rebiu", null, value);
    }

    /**
     * Holds the view through a weak reference, so a pending image load does not keep it reachable.
     */
    private static final class ThumbLoadListener implements IImageLoaderListener {

        private String imageUrl = null;

        private WeakReference<NewVideoPageItemView> viewRef;

        private ThumbLoadListener(NewVideoPageItemView itemView, String thumbUrl) {
            viewRef = new WeakReference<>(itemView);
            imageUrl = thumbUrl;
        }

        @Override
        public boolean onImageLoadSuccessed(Drawable drawable, Bitmap bitmap) {
            NewVideoPageItemView itemView = viewRef != null ? viewRef.get() : null;
            if (itemView != null) {
                // The image is applied only if the view's current thumb URL still equals the
                // requested one, so a rebound view never gets the previous item's thumbnail.
                if (itemView.mVideoBean != null && StringUtil.isEqual(imageUrl, itemView.mVideoBean.getThumbUrl())) {
                    itemView.mVideoThumIv.setImageDrawable(drawable);
                }
                if (itemView.mCardBean != null) {
                    StartupMetrics.markTimeIfSource(itemView.mCardBean.getId(), "first_video_load_image_success");
                }
            }
            return false;
        }

        @Override
        public void onImageLoadFailed(String s) {
            NewVideoPageItemView itemView = viewRef != null ? viewRef.get() : null;
            if (itemView != null && itemView.mCardBean != null) {
                StartupMetrics.markTimeIfSource(itemView.mCardBean.getId(), "first_video_load_image_failed");
            }
        }
    }

    /**
     * Weakly held forwarder from the interaction LiveData. It skips null data and an unset item
     * id.
     */
    private static final class InteractObserver implements Observer {

        private String itemId;

        private WeakReference<NewVideoPageItemView> viewRef;

        private InteractObserver(NewVideoPageItemView itemView) {
            viewRef = new WeakReference<>(itemView);
        }

        @Override
        public void onChanged(@Nullable Object o) {
            InteractDataEntity entity = (InteractDataEntity) o;
            if (TextUtils.isEmpty(itemId) || entity == null) {
                return;
            }
            if (viewRef.get() != null) {
                viewRef.get().onChanged(itemId, entity);
            }
        }
    }

    /**
     * Forwards follow status to the view, null included; refreshFollowView() ignores null.
     */
    private static final class FollowStatusObserver implements Observer {

        private WeakReference<NewVideoPageItemView> viewRef;

        private FollowStatusObserver(NewVideoPageItemView itemView) {
            viewRef = new WeakReference<>(itemView);
        }

        @Override
        public void onChanged(@Nullable Object o) {
            FollowStatusEntity entity = (FollowStatusEntity) o;
            if (viewRef.get() != null) {
                viewRef.get().onChanged(entity);
            }
        }
    }
}
