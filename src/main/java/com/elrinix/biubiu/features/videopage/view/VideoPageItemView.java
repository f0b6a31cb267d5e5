/*
 * Shows one vertical-feed video card: it binds a card entity, plays the card's video in a player
 * it creates on demand and releases on reset, and shows the author, the challenge tag and the
 * like, unlike, comment and share counts. bindData clears state and hands the entity to
 * updateCard. updateCard either keeps the card bean it already has or fetches it through
 * requestDetail; the fetched bean comes back through the view model's live data, which
 * onAttachedToWindow observes. refreshView then fills the widgets and sets up the player. The host
 * drives playback through onPageSelected, onStop and onResume. Interaction counts and follow state
 * come from the shared InteractCentre and FollowStatusCentre live data, through observers that
 * hold this view weakly.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.menu.PanelActionClickDelegate;
import com.elrinix.biubiu.base.menu.SharePanelLauncher;
import com.elrinix.biubiu.base.menu.item.PanelItemData;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.share.ShareUtils;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.uisupport.CircleImageView;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.player.IPlayer;
import com.elrinix.biubiu.base.video.player.IPlayerListener;
import com.elrinix.biubiu.base.video.player.RocketPlayer;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.CpInfoBean;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.bean.RelatedBean;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatus;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusCentre;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.comment.CommentContentPanelController;
import com.elrinix.biubiu.features.comment.CommentWindowWithInput;
import com.elrinix.biubiu.features.comment.LifecycleAnimationListener;
import com.elrinix.biubiu.features.videopage.model.ItemCardRequest;
import com.elrinix.biubiu.features.videopage.model.VideoPageItemModel;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.biubiu.framework.arch.BaseLifecycleView;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.xlib.log.Logger;

import java.lang.ref.WeakReference;

/**
 * Registers itself as the click listener of every tappable child, and as the item click inspector
 * of the share panels it opens, so that panel taps come back through intercept.
 */
public class VideoPageItemView extends BaseLifecycleView implements View.OnClickListener,
        PanelActionClickDelegate.ItemClickInspector {

    private static final String TAG1 = "RtVideoPage1";
    private static final String TAG2 = "RtVideoPage2";

    // ERROR CODE
    private static final int ERROR_CODE_NO_DATA = 1;
    /**
     * Together with ERROR_CODE_NO_DATA, these codes are kept in mCurrentErrorCode so that a tap on
     * the error view knows what to retry: a video error restarts playback, and missing data
     * re-requests the card.
     */
    private static final int ERROR_CODE_VIDEO_ERROR = 2;
    private static final int ERROR_CODE_OFFLINE = 3;

    // PANEL ID
    private static final int DELATE_ITEM_ID = 2;

    /**
     * Created in the constructor from a NewInstanceFactory. Its live data carries fetched card
     * beans, and its loading and itemId fields let requestDetail skip a request that is already
     * running.
     */
    private VideoPageItemModel mViewModel;
    /**
     * The card parts below are filled by updateCard and refreshView from the current card and
     * cleared together by resetData. onDetachedFromWindow keeps them, so the card can be rebuilt
     * on the next attach.
     */
    private RelatedBean mRelatedBean;
    private CardEntity mCardEntity;
    private CpInfoBean mCpInfoBean;
    private InteractBean mInteractBean;
    private VideoBean mVideoBean;
    private CardBean mCardBean;

    // itemId
    private String mItemId;

    // video player
    private FrameLayout mVideoFl;
    /**
     * Null until refreshView sees a card with a video, and set back to null when resetView
     * releases it, so every playback call first checks it for null.
     */
    private RocketPlayer mVideoPlayer;

    /**
     * 0 after resetData; set by showErrorView, and by updateCard just before it requests missing
     * data, so a failed request can be retried from the error view.
     */
    private int mCurrentErrorCode;

    private RelativeLayout mMainLayout;

    private LinearLayout mVideoTagLayout;
    private ImageView mVideoThumIv;
    private CircleImageView mAvtarIv;
    private ImageView mFollowIv;
    private ImageView mMenuIv;
    private TextView mAuthorNameTv;
    private ImageView mChallengeIv;
    private TextView mVideoTagNameTv;
    private TextView mVideoContentTv;
    private RelativeLayout mLikeLayout;
    private RelativeLayout mUnlikeLayout;
    private RelativeLayout mCommentLayout;
    private RelativeLayout mShareLayout;
    private ImageView mLikeIv;
    private ImageView mUnlikeIv;
    private TextView mLikeCountTv;
    private TextView mUnlikeCountTv;
    private TextView mCommentCountTv;
    private TextView mShareCountTv;

    /**
     * Its loading animation starts in startVideoPlay only when nothing has played yet, and stops
     * on stop, on error and on reset.
     */
    private VideoPlayProgressBar mProgressBar;

    // error view
    private RelativeLayout mErrorViewRl;
    private TextView mErrorTipTv;

    /**
     * Receives onAction(1, card entity) once the user confirms deletion in the dialog opened by
     * intercept.
     */
    private NewVideoPageItemView.IVideoItemActionCallback mActionCallback;

    private boolean mIsFullScreen;

    /**
     * Makes postPlay report only once per attachment; onDetachedFromWindow clears it so the next
     * selection reports again.
     */
    private boolean mHasPostPlay;

    /**
     * Changed only through onPageSelected. It gates the start inside refreshView, the replay on
     * completion, the restart in onResume and the failure messages in onInteractFailed.
     */
    private boolean mIsPageSelected;

    /**
     * Each observer is created once in the constructor and reused for every observe call, so the
     * same instance is registered again on later attaches.
     */
    private InteractDataObserver mObserverInteractData;
    private FollowStatusObserver mObserverFollowStatus;

    /**
     * Used here only in log output.
     */
    private int mPosition;

    // callbacks
    private IRemoteCentre.ActionCallback<FollowStatusEntity> mFollowStatusCallback
            = new IRemoteCentre.ActionCallback<FollowStatusEntity>() {
        @Override
        public final void onSuccess(FollowStatusEntity entity) {
        }

        // Success needs no handling here; the follow icon is updated only from the
        // FollowStatusCentre live data, in refreshFollowView.
        @Override
        public final void onFailed(int code, String msg) {
            onInteractFailed(code);
        }
    };

    /**
     * Passed to the like, cancelLike, diss and cancelDiss calls in onClick. Success is ignored
     * here because the counts change only through the interact live data observer; failures go to
     * onInteractFailed.
     */
    private IRemoteCentre.ActionCallback<InteractDataEntity> mInteractCallback
            = new IRemoteCentre.ActionCallback<InteractDataEntity>() {
        @Override
        public final void onSuccess(InteractDataEntity entity) {
        }

        @Override
        public final void onFailed(int code, String msg) {
            onInteractFailed(code);
        }
    };

    public VideoPageItemView(@NonNull Context context) {
        super(context);

        // 初始化创建
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), VideoPageItemModel.class);

        mObserverInteractData = new InteractDataObserver(this);
        mObserverFollowStatus = new FollowStatusObserver(this);

        // initView must run before resetView, because resetView touches nearly every widget and
        // would fail on null fields.
        initView(context);

        resetView();
    }

    public void setPosition(int position) {
        mPosition = position;
        Logger.info("jordan", "  position:" + mPosition);
    }

    public void setActionCallback(NewVideoPageItemView.IVideoItemActionCallback callback) {
        mActionCallback = callback;
    }

    /**
     * Inflates the page layout without attaching it, then adds it filling this frame. Each of the
     * four tool layouts reuses the same child ids, so the helpers look up the icon and count
     * inside each parent. Every field set here must be non-null before resetView runs.
     */
    private void initView(Context context) {
        mMainLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.app_fragment_video_page, this, false);
        addView(mMainLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mVideoThumIv = (ImageView) mMainLayout.findViewById(R.id.iv_video_thum);
        mAvtarIv = (CircleImageView) mMainLayout.findViewById(R.id.iv_author_avtar);
        mAuthorNameTv = (TextView) mMainLayout.findViewById(R.id.tv_author_name);
        mFollowIv = (ImageView) mMainLayout.findViewById(R.id.iv_author_follow);
        mMenuIv = (ImageView) mMainLayout.findViewById(R.id.iv_author_menu);
        mVideoTagLayout = (LinearLayout) mMainLayout.findViewById(R.id.ll_video_tag);
        mVideoTagNameTv = (TextView) mVideoTagLayout.findViewById(R.id.tv_video_tag_title);
        mVideoContentTv = (TextView) mMainLayout.findViewById(R.id.tv_video_content);
        mChallengeIv = (ImageView) mMainLayout.findViewById(R.id.iv_video_challenge);

        mLikeLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.rl_video_page_tool_item_like);
        mUnlikeLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.rl_video_page_tool_item_unlike);
        mCommentLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.rl_video_page_tool_item_comment);
        mShareLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.rl_video_page_tool_item_share);

        // Selector drawables let setSelected switch the like and unlike icons between their normal
        // and chosen looks; onClick reads isSelected back to decide between doing and cancelling.
        mLikeIv = findToolItemImageView(mLikeLayout);
        mLikeIv.setImageDrawable(getResources().getDrawable(R.drawable.video_page_like_selector));
        mLikeCountTv = findToolItemCountTextView(mLikeLayout);

        mUnlikeIv = findToolItemImageView(mUnlikeLayout);
        mUnlikeIv
                .setImageDrawable(getResources().getDrawable(R.drawable.video_page_unlike_selector));
        mUnlikeCountTv = findToolItemCountTextView(mUnlikeLayout);

        ImageView commentIv = findToolItemImageView(mCommentLayout);
        commentIv.setImageDrawable(getResources().getDrawable(R.drawable.video_comment));

        ImageView shareIv = findToolItemImageView(mShareLayout);
        shareIv.setImageDrawable(getResources().getDrawable(R.drawable.video_share));

        mVideoFl = (FrameLayout) mMainLayout.findViewById(R.id.fl_video_player);

        mCommentCountTv = findToolItemCountTextView(mCommentLayout);

        mShareCountTv = findToolItemCountTextView(mShareLayout);

        mProgressBar =
                (VideoPlayProgressBar) mMainLayout.findViewById(R.id.view_video_title_line);

        // error view
        mErrorViewRl = (RelativeLayout) mMainLayout.findViewById(R.id.rl_error_view);
        mErrorTipTv = (TextView) mErrorViewRl.findViewById(R.id.tv_error_tips);

        // set click listener
        mLikeLayout.setOnClickListener(this);
        mUnlikeLayout.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mVideoTagLayout.setOnClickListener(this);
        mChallengeIv.setOnClickListener(this);
        mFollowIv.setOnClickListener(this);
        mMenuIv.setOnClickListener(this);
        mAuthorNameTv.setOnClickListener(this);
        mAvtarIv.setOnClickListener(this);
        // The error view is clickable too, so that tapping it runs the retry branch in onClick.
        mErrorViewRl.setOnClickListener(this);
    }

    /**
     * Searching within the given parent is what keeps the shared child id tied to one tool item.
     */
    private ImageView findToolItemImageView(View parentView) {
        return (ImageView) parentView.findViewById(R.id.iv_video_page_tool_item);
    }

    private TextView findToolItemCountTextView(View parentView) {
        return (TextView) parentView.findViewById(R.id.tv_video_page_tool_item_count);
    }

    /**
     * Builds a new player and clears the container first, so that only this player's video view
     * sits inside. One anonymous listener is registered for all nine player events.
     */
    private void initVideoPlayer() {
        mVideoPlayer = new RocketPlayer(getContext());

        mVideoFl.removeAllViews();
        mVideoFl.addView(mVideoPlayer.getVideoView(), new FrameLayout
                .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT));
        IPlayerListener listener = new IPlayerListener() {
            @Override public void onPosChanged(IPlayer player, int progress) {
                Logger.warn(TAG2, "onPosChanged " + "isPlaying " + player.isPlaying()
                        + ", pos " + progress);
            }

            @Override public void onBufferingUpdate(IPlayer player, int percent) {
                Logger.warn(TAG2, player + " onBufferingUpdate " + "isPlaying " + player
                        .isPlaying() + ", percent " + percent);
            }

            @Override public void onPlayingChanged(IPlayer player, boolean isActive,
                                                   boolean bufferingJustFinished) {

                Logger.info(TAG2, "onPlayingChanged isPlaying " + isActive
                        + ", isBuffering " + bufferingJustFinished);
                // The cover fades out once, over 500 ms, when playback first becomes active. For
                // example, alpha 1 animates to 0; later callbacks see alpha 0 and skip.
                // stopVideoPlay and resetView put alpha back to 1 so the fade can run again.
                if (mVideoThumIv.getAlpha() > 0 && isActive) {
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mVideoThumIv, "alpha", 1f, 0f);
                    fadeAnim.setDuration(500);
                    fadeAnim.start();
                }
            }

            @Override public void onStart(IPlayer player) {
                Logger.info(TAG2, "onStart");
            }

            @Override public void onPlay(IPlayer player) {
                Logger.info(TAG2, "onPlay");
            }

            @Override public void onPause(IPlayer player) {
                Logger.info(TAG2, "onPause");
            }

            @Override public boolean onPrepared(IPlayer player, boolean autoPlay) {
                Logger.info(TAG2, "onPrepared");
                return true;
            }

            @Override public void onCompletion(IPlayer player) {
                Logger.warn(TAG2, "onCompletion:" + player.isPlaying());
                // loop
                if (mIsPageSelected) {
                    startVideoPlay();
                }
            }

            @Override public void onDestroy() {
                Logger.info(TAG2, "onDestroy");
            }

            @Override public boolean onError(IPlayer player, int error, Object extra) {
                Logger.info(TAG2, "onError: what=" + error + ";extra=" + extra);
                // Any player error replaces the video with the error view; the stored code makes a
                // tap on it restart playback.
                showErrorView(ERROR_CODE_VIDEO_ERROR);
                return false;
            }

            @Override
            public boolean onInfo(IPlayer player, int infoType, Object extra) {
                Logger.info(TAG2, "onInfo: what=" + infoType + ";extra=" + extra);
                return true;
            }

            @Override public void onEnterFullScreen(View maskView) {
                Logger.info(TAG2, "onEnterFullScreen");
            }

            @Override public void onExitFullScreen() {
                Logger.info(TAG2, "onExitFullScreen");
            }
        };
        mVideoPlayer.setOnBufferingUpdateListener(listener);
        mVideoPlayer.setOnErrorListener(listener);
        mVideoPlayer.setOnInfoListener(listener);
        mVideoPlayer.setOnPreparedListener(listener);
        mVideoPlayer.setOnPlayStateChangeListener(listener);
        mVideoPlayer.setOnScreenChangeListener(listener);
        mVideoPlayer.setOnDestroyListener(listener);
        mVideoPlayer.setOnPosChangeListener(listener);
        mVideoPlayer.setOnCompletionListener(listener);
    }

    /**
     * onDetachedFromWindow releases the player but keeps mCardBean, so a reattached view with a
     * card and no player rebuilds itself here.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.warn("jordan", this + " onAttachedToWindow  position:" + mPosition);

        if (mVideoPlayer == null && mCardBean != null) {
            refreshView(false, mCardBean);
        }
        // Observes for each attach with this view as lifecycle owner. A bean whose id differs from
        // mItemId is ignored; for example, with mItemId "a", a bean for "b" changes nothing. A
        // null bean shows the no-data error only when no card is shown yet; otherwise refreshView
        // is called, and it returns at once for null.
        mViewModel.getLiveData().observe(this, new Observer<CardBean>() {
            @Override public void onChanged(@Nullable CardBean cardBean) {
                if (cardBean != null && !StringUtil.isEqual(cardBean.getId(), mItemId)) {
                    return;
                }
                if (mCardBean == null && cardBean == null) {
                    // 和请求接口都失败
                    showErrorView(ERROR_CODE_NO_DATA);
                } else {
                    refreshView(true, cardBean);
                }
            }
        });

        // Interaction state is observed again on each attach, but only once an item id is known.
        if (!TextUtils.isEmpty(mItemId)) {
            observeInteractData(mItemId);
        }
    }

    /**
     * Deselecting first runs stopVideoPlay while the player still exists, before resetView
     * releases it. mHasPostPlay is cleared so that the next selection reports a play again.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPageSelected(false);
        mHasPostPlay = false;
        resetView();
        Logger.error("jordan1", this + " onDetachedFromWindow  position:" + mPosition);
    }

    /**
     * Repeated calls with the same value do nothing. Selecting starts observing, starts playback
     * and reports a play; deselecting only stops playback.
     */
    public void onPageSelected(boolean isSelected) {
        if (mIsPageSelected != isSelected) {
            mIsPageSelected = isSelected;
            if (mIsPageSelected) {
                observeLiveData();
                startVideoPlay();
                postPlay();
            } else {
                stopVideoPlay();
            }

        }
    }

    /**
     * Both beans are required because buildInteractData reads ids from mCardBean and mCpInfoBean.
     * When data arrives after selection, refreshView calls this again.
     */
    private void postPlay() {
        if (!mHasPostPlay && mCardBean != null && mCpInfoBean != null) {
            InteractCentre.getInstance().postPlay(buildInteractData());
            mHasPostPlay = true;
        }
    }

    /**
     * Follow status is observed only when the cp has a non-empty id; interaction data is observed
     * by mItemId without a check.
     */
    private void observeLiveData() {
        // 监听cp是否关注了
        if (mCpInfoBean != null && StringUtil.isNotEmpty(mCpInfoBean.getId())) {
            observeFollowStatus(mCpInfoBean.getId());
        }
        // 交互状态改变
        observeInteractData(mItemId);
    }

    /**
     * Does nothing without a player, when the user paused it, or when it is already playing. The
     * loading bar starts only when progress is at most 0, meaning nothing has played yet; a
     * resumed video skips it.
     */
    private void startVideoPlay() {
        if (mVideoPlayer != null && !mVideoPlayer.isPauseByUser() && !mVideoPlayer.isPlaying()) {

            Logger.info("jordan1", "startVideoPlay:" + mPosition);
            mVideoPlayer.start();
            if (mVideoPlayer.getProgress() <= 0) {
                mProgressBar.startLoading();
            }
        }
    }

    /**
     * Puts the cover back fully opaque and visible over the stopped video, so that the next start
     * fades it out again.
     */
    private void stopVideoPlay() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoThumIv.setAlpha(1f);
            mVideoThumIv.setVisibility(VISIBLE);
            mProgressBar.stopLoading();
            Logger.info("jordan", "stop:" + mPosition);
        }
    }

    /**
     * Only the true case changes anything: it adds the status bar margin to the title bar. Passing
     * false later does not remove it.
     */
    public void setIsFullscreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        if (mIsFullScreen) {
            DisplayUtil.applyStatusBarTopMargin(mMainLayout.findViewById(R.id
                    .rl_video_page_titlebar));
        }
    }

    /**
     * A null entity or an empty item id shows the no-data error. A card bean already present is
     * only stored here; the widgets are filled on attach or by live data. Otherwise the error code
     * is set to no-data first, so that if the request fails a tap on the error view requests
     * again.
     */
    private void updateCard(CardEntity card) {
        if (card == null) {
            showErrorView(ERROR_CODE_NO_DATA);
        } else {
            mCardEntity = card;

            mItemId = card.getItemId();
            if (StringUtil.isEmpty(mItemId)) {
                showErrorView(ERROR_CODE_NO_DATA);
                return;
            }
            // 如果有cardBean，直接用;
            CardBean bean = card.getCardBean();
            if (bean != null) {
                mCardBean = bean;
            } else { // 如果没有，需要拉数据
                mCurrentErrorCode = ERROR_CODE_NO_DATA;
                requestDetail(mItemId);
            }
        }
    }

    /**
     * Observed with this view as lifecycle owner, so updates arrive only while its lifecycle is
     * active.
     */
    private void observeInteractData(String id) {
        InteractCentre.getInstance().getLiveData(id).observe(this, mObserverInteractData);
    }

    private void observeFollowStatus(String id) {
        FollowStatusCentre.getInstance().getLiveData(id).observe(this, mObserverFollowStatus);
    }

    /**
     * Null entities, or entities without an interact bean, are ignored, so the last counts stay on
     * screen.
     */
    private void onChanged(@Nullable InteractDataEntity interactData) {

        if (interactData == null || interactData.getInteractBean() == null) {
            return;
        }
        mInteractBean = interactData.getInteractBean();
        refreshInteractView(interactData.getInteractBean());
    }

    private void onChanged(@Nullable FollowStatusEntity followEntity) {
        refreshFollowView(followEntity);
    }

    /**
     * All three codes show the same tip text; the code is kept only to choose the retry in
     * onClick. The video container and cover are hidden, and the loading bar is stopped.
     */
    private void showErrorView(int errorCode) {
        mCurrentErrorCode = errorCode;

        mErrorViewRl.setVisibility(VISIBLE);
        mVideoFl.setVisibility(GONE);
        mVideoThumIv.setVisibility(GONE);

        switch (errorCode) {
            case ERROR_CODE_NO_DATA: // no_data
                mErrorTipTv.setText(getResources().getString(R.string.video_page_error_tips));
                break;
            case ERROR_CODE_OFFLINE:
                mErrorTipTv.setText(getResources().getString(R.string.video_page_error_tips));
                break;
            case ERROR_CODE_VIDEO_ERROR:
                mErrorTipTv.setText(getResources().getString(R.string.video_page_error_tips));
                break;
        }

        mProgressBar.stopLoading();
    }

    /**
     * Only hides the error panel. Callers must make the video container and cover visible again
     * themselves, as onClick and resetView do.
     */
    private void closeErrorView() {
        mErrorViewRl.setVisibility(GONE);
    }

    /**
     * Fills every widget from the card bean and records its parts in the fields. For a card with a
     * video it creates the player if needed, sets its URL, preloads it and plays if selected. At
     * the end it reports a play. A null card leaves everything unchanged.
     */
    private void refreshView(boolean isLiveDataChanged, CardBean card) {
        if (card == null) {
            return;
        }
        mMenuIv.setVisibility(VISIBLE);
        mCardBean = card;
        String content = card.getContent();

        if (StringUtil.isEmpty(content)) {
            mVideoContentTv.setVisibility(GONE);
        } else {
            mVideoContentTv.setVisibility(VISIBLE);
            mVideoContentTv.setText(content);
        }

        mCpInfoBean = card.getCpInfo();

        // cpInfoBean
        if (mCpInfoBean == null) {
            mAvtarIv.setVisibility(INVISIBLE);
            mAuthorNameTv.setVisibility(INVISIBLE);
            mFollowIv.setVisibility(INVISIBLE);
        } else {
            // 判断cpinfo是否有效
            boolean hasVisiableCpInfo = false;
            // Cp info counts as visible only when avatar URL, id and name are all non-empty. For
            // example, a missing name hides the avatar and name (GONE). The follow icon below also
            // needs this visible cp info; it shows only when the cp is not the signed-in account
            // and isFollow is false.
            if (StringUtil.isNotEmpty(mCpInfoBean.getAvatarUrl())
                    && StringUtil.isNotEmpty(mCpInfoBean.getId())
                    && StringUtil.isNotEmpty(mCpInfoBean.getName())) {
                hasVisiableCpInfo = true;
            }

            // 有效cpinfo，显示出来
            if (hasVisiableCpInfo) {
                mAvtarIv.setVisibility(VISIBLE);
                mAuthorNameTv.setVisibility(VISIBLE);
                // 显示到界面上
                ImageHelper.newRequest(mCpInfoBean.getAvatarUrl()).into(mAvtarIv, null);
                mAuthorNameTv.setText(mCpInfoBean.getName());
            } else { // 无效cpinfo，不显示
                mAvtarIv.setVisibility(GONE);
                mAuthorNameTv.setVisibility(GONE);
            }
            // 不是当前用户并且没有关注时显示
            if (!hasVisiableCpInfo || AccountManager.getInstance()
                    .isCurrentAccount(mCpInfoBean.getId()) || mCpInfoBean.isFollow()) {
                // 不显示
                mFollowIv.setVisibility(INVISIBLE);
            } else {
                // 显示
                mFollowIv.setVisibility(VISIBLE);
            }
        }

        // video
        mVideoBean = card.getVideo();
        if (mVideoBean != null) {
            // The player is created only when none exists, so a later live data refresh of the
            // same card reuses it and just calls setUrl again.
            if (mVideoPlayer == null) {
                initVideoPlayer();
            }

            String fileUrl = VideoPageViewModel.resolvePlayUrl(mVideoBean);

            mVideoPlayer.setUrl(mVideoBean.getVid(), fileUrl, mVideoBean.getExpire());
            // The same vid, URL and expiry that go to the player are passed to the preloader.
            VideoManager.preloadVideo(mVideoBean.getVid(), fileUrl, mVideoBean.getExpire());

            // A page that is not selected only prepares the URL; playback starts later from
            // onPageSelected.
            if (mIsPageSelected) {
                startVideoPlay();
            }
            boolean hasVisiableVideoThum = false;
            if (StringUtil.isNotEmpty(mVideoBean.getThumbUrl())) {
                hasVisiableVideoThum = true;
            }

            // Without a thumbnail URL, the cover keeps the null bitmap set by resetView.
            if (hasVisiableVideoThum) {
                ImageHelper.newRequest(mVideoBean.getThumbUrl()).into(mVideoThumIv, null);
            }
        }

        // related info
        mRelatedBean = card.getRelated();
        // The tag shows only with both a title and an id, since the tag click builds its route
        // from both.
        if (mRelatedBean != null && StringUtil.isNotEmpty(mRelatedBean.getTitle()) && StringUtil
                .isNotEmpty(mRelatedBean.getId())) {
            mVideoTagNameTv.setText(mRelatedBean.getTitle());
            mVideoTagLayout.setVisibility(VISIBLE);
        } else {
            mVideoTagLayout.setVisibility(GONE);
        }

        // interact info
        mInteractBean = card.getInteract();
        // Tools are enabled whenever an interact bean exists, which overrides the disabling that
        // refreshInteractView applies when there is no video. Without an interact bean they stay
        // disabled.
        if (mInteractBean != null) {
            refreshInteractView(mInteractBean);
            enableInteractLayout(true);
        } else {
            enableInteractLayout(false);
        }

        // Covers the case where the page was selected before its data arrived; mHasPostPlay stops
        // a second report.
        postPlay();
    }

    // 调用解析接口请求数据
    private void requestDetail(String itemId) {
        // Empty ids are ignored. A request is skipped only when one is already running for the
        // same id. For example, with loading true and itemId "x", a call for "x" returns, while a
        // call for "y" starts a new request and replaces itemId. The callback gets the model and
        // id so its result can reach the live data that onAttachedToWindow matches by id.
        if (StringUtil.isNotEmpty(itemId)) {
            VideoPageItemModel model = mViewModel;
            // skip if the same item is already being requested
            if (!model.loading || !StringUtil.isEqual(itemId, model.itemId)) {
                model.loading = true;
                model.itemId = itemId;
                new ItemCardRequest(itemId, new VideoPageItemModel.ItemCardCallback(model, itemId)).execute();
            }
        }
    }

    private void enableInteractLayout(boolean enable) {
        enableInteractItem(mLikeLayout, enable);
        enableInteractItem(mUnlikeLayout, enable);
        enableInteractItem(mCommentLayout, enable);
        enableInteractItem(mShareLayout, enable);
    }

    /**
     * Disabled items also drop to alpha 0.1, so they stay visible but clearly inactive.
     */
    private void enableInteractItem(View parent, boolean enable) {
        if (parent != null) {
            parent.setEnabled(enable);
            parent.setAlpha(enable ? 1.0f : 0.1f);
        }
    }

    /**
     * Real counts and selection states are shown only when both the card and its video are
     * present; otherwise every count resets to "0", both icons are unselected and the tools are
     * disabled. Counts are formatted by CountFormatter.
     */
    private void refreshInteractView(InteractBean interactBean) {
        if (interactBean == null) {
            return;
        }

        // 当前卡片以及视频都存在，enable 交互
        if (mCardBean != null && mVideoBean != null) {
            mLikeIv.setSelected(interactBean.isLike());
            mUnlikeIv.setSelected(interactBean.isUnlike());
            mLikeCountTv.setText(CountFormatter.format(interactBean.getLikeCount()));
            mUnlikeCountTv.setText(CountFormatter.format(interactBean.getUnlikeCount()));
            mCommentCountTv.setText(CountFormatter.format(interactBean.getCommentCount()));
            mShareCountTv.setText(CountFormatter.format(interactBean.getShareCount()));
            enableInteractLayout(true);
        } else { // 否测的话，卡片失效，不可交互
            mCommentCountTv.setText("0");
            mShareCountTv.setText("0");
            mLikeIv.setSelected(false);
            mUnlikeIv.setSelected(false);
            mLikeCountTv.setText("0");
            mUnlikeCountTv.setText("0");
            enableInteractLayout(false);
        }
    }

    /**
     * Ignores null entities and the signed-in user's own entry. FOLLOWED hides the follow icon and
     * any other status shows it. The result is also written back into mCpInfoBean, but only when
     * one is bound.
     */
    private void refreshFollowView(FollowStatusEntity entity) {
        if (entity == null) {
            return;
        }
        // 是当前用户
        if (AccountManager.getInstance().isCurrentAccount(entity.getId())) {
            return;
        }

        boolean isFollowed;
        FollowStatus status = entity.getStatus();
        if (status == FollowStatus.FOLLOWED) {
            isFollowed = true;
        } else {
            isFollowed = false;
        }
        if (mCpInfoBean != null) {
            mCpInfoBean.setIsFollow(isFollowed);

            mFollowIv.setVisibility(isFollowed ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Builds a "user" route with uid, item_id and name query parameters. It relies on mCpInfoBean
     * being set, which holds whenever refreshView made the avatar and name visible.
     */
    private void openPersonalPage() {
        String url = URLUtil.appendQueryParam("user", "uid", mCpInfoBean.getId());
        url = URLUtil.appendQueryParam(url, "item_id", mItemId);

        url = URLUtil.appendQueryParam(url, "name", mCpInfoBean.getName());
        RocketsRouter.openUrl(url);
    }

    /**
     * The old card's data and widgets are cleared first, which also releases its player, so the
     * new card never plays the previous video.
     */
    public void bindData(CardEntity cardEntity) {
        resetData();
        resetView();

        updateCard(cardEntity);

        Logger.warn("jordan", "bindData  position:" + mPosition);
    }

    /**
     * mHasPostPlay is not touched here; only onDetachedFromWindow clears it.
     */
    private void resetData() {
        mCardEntity = null;
        mInteractBean = null;
        mVideoBean = null;
        mRelatedBean = null;
        mCpInfoBean = null;
        mCardBean = null;
        mItemId = null;

        // 当前错误码
        mCurrentErrorCode = 0;
    }

    /**
     * Puts every widget back to its empty default: tools disabled with zero counts, author hidden,
     * opaque empty cover, no error panel, tag and menu hidden. It also releases the player, so
     * refreshView must create a new one.
     */
    private void resetView() {
        mFollowIv.setVisibility(View.INVISIBLE);
        mVideoContentTv.setVisibility(View.GONE);

        mCommentCountTv.setText("0");
        mShareCountTv.setText("0");
        mLikeIv.setSelected(false);
        mUnlikeIv.setSelected(false);
        mLikeCountTv.setText("0");
        mUnlikeCountTv.setText("0");
        enableInteractLayout(false);

        mAvtarIv.setVisibility(View.INVISIBLE);
        mAuthorNameTv.setVisibility(View.INVISIBLE);

        // 关于播放器的处理
        // 重新绑定新数据时，停掉当前loading动画
        mProgressBar.stopLoading();
        // 封面显示
        mVideoThumIv.setImageBitmap(null);
        mVideoThumIv.setAlpha(1f);
        mVideoThumIv.setVisibility(VISIBLE);
        closeErrorView();
        mVideoFl.setVisibility(VISIBLE);

        mVideoTagLayout.setVisibility(View.GONE);
        mVideoFl.removeAllViews();
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        // menu不显示
        mMenuIv.setVisibility(INVISIBLE);
    }

    /**
     * Both mCardBean and mCpInfoBean must be non-null, since their ids are read directly. The
     * entity carries the card id, the current interact bean and the author id.
     */
    private InteractDataEntity buildInteractData() {
        InteractDataEntity data = new InteractDataEntity();
        data.setId(mCardBean.getId());
        data.setInteractBean(mInteractBean);
        data.setAuthorId(mCpInfoBean.getId());

        return data;
    }

    /**
     * Dispatches on the tapped view's id; each branch reads the beans bound by refreshView.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_author_avtar:
            case R.id.tv_author_name:
                openPersonalPage();
                break;
            case R.id.ll_video_tag:
                String url = URLUtil.appendQueryParam("challenge", "cid",
                        mRelatedBean.getId());
                url = URLUtil.appendQueryParam(url, "title", mRelatedBean.getTitle());
                RocketsRouter.openUrlIn(url, getContext(), 0);
                break;
            case R.id.rl_video_page_tool_item_like:
                if (mCpInfoBean == null || StringUtil.isEmpty(mCpInfoBean.getId())) {
                    break;
                }
                // The action toggles the icon's current state. For example, an unselected like
                // icon sends like, and a selected one sends cancelLike. The unlike branch below
                // works the same way with diss and cancelDiss.
                boolean isLike = !mLikeIv.isSelected();
                if (isLike) {
                    InteractCentre.getInstance().like(buildInteractData(), mInteractCallback, "");
                } else {
                    InteractCentre.getInstance()
                            .cancelLike(buildInteractData(), mInteractCallback, "");
                }
                break;
            case R.id.rl_video_page_tool_item_unlike:
                if (mCpInfoBean == null || StringUtil.isEmpty(mCpInfoBean.getId())) {
                    break;
                }
                boolean isUnlike = !mUnlikeIv.isSelected();
                if (isUnlike) {
                    InteractCentre.getInstance()
                            .diss(buildInteractData(), mInteractCallback, "");
                } else {
                    InteractCentre.getInstance()
                            .cancelDiss(buildInteractData(), mInteractCallback, "");
                }
                break;
            case R.id.rl_video_page_tool_item_comment:
                // Rapid repeated taps are dropped. The comment panel's animated view is placed at
                // the bottom of its base view; missing layout params become MATCH_PARENT by
                // WRAP_CONTENT, and other kinds are copied into FrameLayout params with the same
                // width and height, so the gravity can be set.
                if (!ClickThrottle.isRapidClick() && mCpInfoBean != null) {
                    CommentContentPanelController commentContentPanelController =
                            new CommentContentPanelController(getContext(),
                                    mCpInfoBean.getId(), mCardBean.getId(),
                                    mCardBean.getCommentRefId());
                    // show the comment window, sliding in from the bottom
                    CommentWindowWithInput commentWindow = commentContentPanelController.inputWindow;
                    if (!commentWindow.panel.isShowing()) {
                        if (commentWindow.animView != null) {
                            ViewGroup.LayoutParams layoutParams =
                                    commentWindow.animView.getLayoutParams();
                            if (layoutParams == null) {
                                layoutParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                            } else if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
                                layoutParams = new FrameLayout.LayoutParams(layoutParams.width,
                                        layoutParams.height);
                            }
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
                            commentWindow.baseView.addView(commentWindow.animView,
                                    layoutParams);
                        }
                        commentWindow.backgroundView.setBackgroundColor(commentWindow.backgroundColor);
                        View contentView = commentWindow.animView;
                        // Slides the content up from one full height of itself below to its
                        // resting place, over 300 ms. fillAfter keeps the end position after the
                        // animation.
                        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                                Animation.RELATIVE_TO_SELF, 0f);
                        animation.setDuration(300);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new LifecycleAnimationListener(commentWindow));
                        contentView.startAnimation(animation);
                        commentWindow.panel.showAtLocation(
                                ((Activity) commentWindow.context).getWindow().getDecorView(),
                                Gravity.NO_GRAVITY, commentWindow.locationX, commentWindow.locationY);
                    }
                    // Every comment added through this controller reports a new comment for this
                    // card to InteractCentre.
                    commentContentPanelController.commentActionListener =
                            new CommentContentPanelController.OnCommentActionListener() {
                                @Override public void onCommentAdd(int position) {
                                    InteractCentre.getInstance()
                                            .postComment(buildInteractData());
                                }
                            };
                }
                break;

            // Opens the panel with no item array and no title; taps on panel items come back
            // through intercept.
            case R.id.rl_video_page_tool_item_share:
                SharePanelLauncher
                        .showSharePanel(convertByCardBean(mCardBean), null, getContext(), null,
                                VideoPageItemView.this);
                break;
            case R.id.iv_author_menu:
                // cpId is "" when there is no cp info. The signed-in author's own video gets {3,
                // 2}, which holds the DELATE_ITEM_ID value 2; other users get {3, 1}.
                String cpId = mCpInfoBean == null ? "" : mCpInfoBean.getId();
                SharePanelLauncher.showSharePanel(convertByCardBean(mCardBean),
                        AccountManager.getInstance().isCurrentAccount(cpId)
                                ? new int[] {3, 2} : new int[] {3, 1}, getContext(),
                        getResources().getString(R.string.share_to), VideoPageItemView.this);

                break;
            // Without a related bean, the camera opens with a null challenge id and name.
            case R.id.iv_video_challenge:
                String cId = null;
                String cName = null;
                if (mRelatedBean != null) {
                    cId = mRelatedBean.getId();
                    cName = mRelatedBean.getTitle();
                }
                VideoCameraManager.startVideoCamera(getContext(), cId, cName);
                break;
            // The retry depends on the stored code: a video error brings back the player view and
            // cover and restarts playback, and no-data requests the card again. Any other code,
            // such as 0 after a reset, does nothing.
            case R.id.rl_error_view:
                if (mCurrentErrorCode == ERROR_CODE_VIDEO_ERROR) {
                    closeErrorView();
                    mVideoFl.setVisibility(VISIBLE);
                    mVideoThumIv.setVisibility(VISIBLE);
                    startVideoPlay();
                } else if (mCurrentErrorCode == ERROR_CODE_NO_DATA) {
                    requestDetail(mItemId);
                }
                break;

        }
    }

    /**
     * Returns an empty array, so this view subscribes to no module event classes.
     */
    @Override public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    /**
     * Maps the card to a share entity with the type fixed to "video". A null card gives null, and
     * the thumbnail is set only when the card has a video.
     */
    private ShareEntity convertByCardBean(CardBean cardBean) {
        if (cardBean == null) {
            return null;
        }

        ShareEntity shareEntity = new ShareEntity();
        shareEntity.title = cardBean.getTitle();
        shareEntity.id = cardBean.getId();

        VideoBean video = cardBean.getVideo();
        if (video != null) {
            shareEntity.thumbUrl = video.getThumbUrl();
        }

        shareEntity.content = cardBean.getContent();
        shareEntity.type = "video";

        return shareEntity;
    }

    /**
     * Stops playback whether or not the page is selected; onResume restarts it only for the
     * selected page.
     */
    public void onStop() {
        stopVideoPlay();
    }

    /**
     * startVideoPlay still skips a video the user paused, so resuming keeps that choice.
     */
    public void onResume() {
        // 停留在当前现实，开启播放
        if (mIsPageSelected) {
            startVideoPlay();
        }
    }

    /**
     * Checks whether the tapped item id is one of the share ids from ShareUtils and, if the cp
     * info is bound, reports a share. An item id equal to DELATE_ITEM_ID opens a confirm dialog:
     * the left button sends the delete action to mActionCallback, and both buttons dismiss it.
     * Always returns false.
     */
    @Override public boolean intercept(View view, PanelItemData panelItemData) {
        boolean isShareItem = false;
        if (panelItemData != null) {
            int[] itemIds = ShareUtils.getShareItemIds(AppGlobals.getContext());
            if (itemIds.length != 0) {
                for (int itemId : itemIds) {
                    if (itemId == panelItemData.itemId) {
                        isShareItem = true;
                        break;
                    }
                }
            }
        }

        if (isShareItem && mCpInfoBean != null) {
            InteractCentre.getInstance().postShare(buildInteractData());
        }
        if (panelItemData.itemId == DELATE_ITEM_ID) {
            RocketConfirmDialog confirmDialog = new RocketConfirmDialog(getContext());
            confirmDialog
                    .setTitle(getResources().getString(R.string.video_page_delete_video_dialog_title));

            confirmDialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                @Override public void onClickLeft(RocketConfirmDialog dialog) {
                    if (mActionCallback != null) {
                        mActionCallback.onAction(1, mCardEntity);
                    }
                    dialog.dismiss();
                }

                @Override public void onClickRight(RocketConfirmDialog dialog) {
                    dialog.dismiss();
                }
            };
            confirmDialog.show();
        }
        return false;
    }

    /**
     * Keeps the view only through a weak reference, so the observer the centre's live data holds
     * does not keep the view alive. Updates stop once the view is collected.
     */
    private static final class InteractDataObserver implements Observer<InteractDataEntity> {
        private WeakReference<VideoPageItemView> viewRef;

        InteractDataObserver(VideoPageItemView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override public final void onChanged(@Nullable InteractDataEntity interactData) {
            VideoPageItemView view = viewRef.get();
            if (view != null) {
                view.onChanged(interactData);
            }
        }
    }

    /**
     * The same weak-reference forwarding as above, for follow status updates.
     */
    private static final class FollowStatusObserver implements Observer<FollowStatusEntity> {
        private WeakReference<VideoPageItemView> viewRef;

        FollowStatusObserver(VideoPageItemView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override public final void onChanged(@Nullable FollowStatusEntity followEntity) {
            VideoPageItemView view = viewRef.get();
            if (view != null) {
                view.onChanged(followEntity);
            }
        }
    }

    /**
     * Failures are ignored unless this page is selected. Code 400006 opens the relogin dialog,
     * which requires the context to be a BaseFragmentActivity; any other code shows a short
     * connection-failed toast.
     */
    private void onInteractFailed(int errorCode) {
        if (!mIsPageSelected) {
            return;
        }
        if (errorCode == 400006) {
            LoginRetryHelper.showReloginDialog("biu.play.more.interact", (BaseFragmentActivity) getContext());
        } else {
            ToastDispatcher.showShort(getContext(),
                    getResources().getString(R.string.video_page_conection_failed));
        }
    }
}
