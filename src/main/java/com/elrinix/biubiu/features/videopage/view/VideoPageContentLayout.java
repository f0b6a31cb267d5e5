/*
 * Hosts a vertical, page-by-page list of video cards (a RecyclerView driven by
 * ViewPagerLayoutManager) and, for style 1, an emoji send panel pinned to the bottom. Page
 * selections from the layout manager pass through onChangePage, which records the current page
 * view and entity, reports them to IPageActionCallback and keeps the panel's vote total in sync.
 * Playback is gated by mIsVideoEnable, which onVideoEnableChange recomputes from stop state, tab
 * selection and the volume guide and then pushes to the first child page. For style 2 it shows
 * one-time guide dialogs that are counted in mShowDialogCount and remembered in shared
 * preferences. A tap on an emoji goes to onSend, which animates a flying copy and tallies counts
 * in VideoPagSendEmojiManager; onSendDone then posts those counts through InteractCentre.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrinix.biubiu.FirstVvReporter;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.RuntimeStatHelper;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.uisupport.interpolator.EaseOutCubicInterpolator;
import com.elrinix.biubiu.base.uisupport.interpolator.EaseOutExpoInterpolator;
import com.elrinix.biubiu.base.util.RuntimeUtils;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.homepage.TurnVolumeGuideDialog;
import com.elrinix.biubiu.features.videopage.view.emoji.EmojiSendLayout;
import com.elrinix.biubiu.features.videopage.view.emoji.ISendEmojiCallback;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the single callback target for item views (onAction), the emoji manager (onSendDone),
 * the send panel (onSend, onDissmissWebp) and the list's load-more trigger (onLoadMore).
 */
public class VideoPageContentLayout extends FrameLayout
        implements NewVideoPageItemView.IVideoItemActionCallback,
        VideoPagSendEmojiManager.ISendEmojiesListener, ISendEmojiCallback,
        AutoLoadMoreRecycleView.LoadMoreListener {

    /**
     * Upward scroll distance of the first visible page, 30dp, after which the scroll guide is
     * treated as learned and switched off for good; at density 3 this is 90px, so a top of -91
     * ends the guide.
     */
    private static final int NO_NEED_GUIDE_MIN_SCROLL = DisplayUtil.dpToPx(30.0F);

    private AutoLoadMoreRecycleView mVideoRecyclerView;
    private VideoPageAdapter mPageRecyclerAdapter;
    private ViewPagerLayoutManager mLayoutManager;
    private List<CardEntity> mCardEntities;

    private NewVideoPageItemView mCurrentPageView;
    /**
     * Preference key for whether the scroll guide is still pending; it is read once in the
     * constructor and written false either when the user scrolls far enough or when the guide
     * dialog is shown.
     */
    private String mNeedShowScrollGuideSpKey = "need_show_scroll_home_video_guide_v1.14.0.39";
    /**
     * Style 1 adds the emoji send panel; style 2 adds card margins, enables the guide dialogs and
     * reports swipe directions.
     */
    private int mStyle;
    private IPageActionCallback mActionCallback;

    private VideoPagSendEmojiManager mSendEmojiManager;
    private EmojiSendLayout mEmojiSendLayout;
    /**
     * Upper bound for the panel height; onMeasure shrinks the panel below it when the video leaves
     * less room, but never below mMinEmojiLayoutHeight.
     */
    private int mDefaultEmojiLayoutHeight;
    private int mMinEmojiLayoutHeight;
    private boolean mNeedGuideHomeVideoScroll;
    private boolean mNeedGuideTurnVolume; // 是否需要弹出音量键的引导对话框
    private boolean mIsStop = false;  // 页面回退、activity 退出时，不自动滚动和显示弹框引导
    private boolean mIsFragmentSelected = true; // Fragment 隐藏后不自动滚动和显示弹框引导
    /**
     * The initializer sees the initial values of the two fields above, so this starts as true;
     * after that only onVideoEnableChange updates it, and that method also takes
     * mIsShowGuideTurnVolume into account.
     */
    private boolean mIsVideoEnable = !mIsStop && mIsFragmentSelected; // 当前是否允许播放视频
    // 正在展示弹窗的数量，如果数量大于0，就说明有弹窗正在显示。正在展示弹窗时，不自动滚动和显示弹框引导
    private int mShowDialogCount = 0;
    private String mActivitySpm;

    private CardEntity mCurrentEntity; // 当前正在播放的页面对应的 CardEntity
    /**
     * Static, so each constructor overwrites it with its own style check right before initView
     * reads it to decide whether to add the panel.
     */
    private static boolean ADD_EMOJI_SEND_LAYOUT;
    /**
     * Static, so the flag lives for the whole process; once it is false, neither the constructor
     * nor checkToastVolume sets it back to true.
     */
    private static boolean sNeedToastNoVolume = true;// 是否需要显示无音量，保证每次进程生命周期中，只显示一次
    private boolean mIsShowGuideTurnVolume; // 是否显示转动音量引导框
    /**
     * Set when an item view reports action 3; onWindowFocusChanged retries the scroll guide only
     * after this is true.
     */
    private boolean mVideoHasCompleted; // 视频是否播放完毕

    /**
     * The order matters: mStyle, the panel flag and both heights must be set before initView,
     * because initView and createPageRecyclerAdapter read them.
     */
    public VideoPageContentLayout(@NonNull Context context, int style) {
        super(context);
        mStyle = style;
        ADD_EMOJI_SEND_LAYOUT = mStyle == 1;
        mSendEmojiManager = new VideoPagSendEmojiManager(this);
        mSendEmojiManager.listener = this;
        mDefaultEmojiLayoutHeight = (int)(getResources().getDimension(R.dimen.video_emoji_layout_roulette_height));
        mMinEmojiLayoutHeight = DisplayUtil.dpToPx(110.0F);
        mNeedGuideHomeVideoScroll = SharedPreferenceHelper.getSettingHelper(
                AppGlobals.getContext()).getBoolean(mNeedShowScrollGuideSpKey, true);
        mNeedGuideTurnVolume = SharedPreferenceHelper.getSettingHelper(
                AppGlobals.getContext()).getBoolean("need_show_turn_volume_guide", true);
        // While the volume guide is still due, the no-volume toast is turned off for the process.
        // For example, on a first launch the guide preference is true, so the toast flag becomes
        // false.
        if (sNeedToastNoVolume) {
            sNeedToastNoVolume = mNeedGuideTurnVolume ? false : true;
        }
        initView(context);
    }

    /**
     * Only stores the flag and does not call onVideoEnableChange, unlike onTabSelectedChange, so
     * playback does not change until the next recompute.
     */
    public void setFragmentSelected(boolean selected) {
        mIsFragmentSelected = selected;
    }

    /**
     * The adapter must already exist, which the constructor guarantees through initView.
     */
    public void setActivitySpm(String spm) {
        mActivitySpm = spm;
        mPageRecyclerAdapter.sourcePage = mActivitySpm;
    }

    /**
     * The list is added before the panel, so in this FrameLayout the panel draws on top of the
     * videos; the panel height given here is replaced in onMeasure once the size is known.
     */
    private void initView(Context context) {
        mVideoRecyclerView = new VideoPageRecyclerView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mVideoRecyclerView, params);
        mVideoRecyclerView.setLoadMoreListener(this);
        createPageRecyclerAdapter();
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                mDefaultEmojiLayoutHeight);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (ADD_EMOJI_SEND_LAYOUT) {
            mEmojiSendLayout = new EmojiSendLayout(context);
            mEmojiSendLayout.setSendEmojiCallback(this);
            addView(mEmojiSendLayout, layoutParams);
        }
    }

    public void setActionCallback(IPageActionCallback callback) {
        mActionCallback = callback;
    }

    public void setEnableLoadMore(boolean enable) {
        mVideoRecyclerView.setEnableLoadMore(enable);
    }

    public CardEntity getCurrentEntity() {
        return mCurrentEntity;
    }

    public NewVideoPageItemView getCurrentPageView() {
        return mCurrentPageView;
    }

    /**
     * Returns 0 when no panel exists, which is the case for any style other than 1.
     */
    public int getEmojiSendLayoutTop() {
        return mEmojiSendLayout == null ? 0 : mEmojiSendLayout.getTop();
    }

    /**
     * Relies on a page having been selected already; mCurrentPageView stays null until
     * onChangePage runs for the first time.
     */
    public int getVideoHeight() {
        return mCurrentPageView.getVideoLayoutHeight();
    }

    /**
     * Wires the adapter, the vertical pager layout manager and its page listener, plus a scroll
     * listener that turns off the scroll guide once the user scrolls far enough.
     */
    private void createPageRecyclerAdapter() {
        mPageRecyclerAdapter = new VideoPageAdapter(getContext(), mStyle);
        mPageRecyclerAdapter.actionCallback = this;
        mLayoutManager = new ViewPagerLayoutManager(getContext(), RecyclerView.VERTICAL);
        mVideoRecyclerView.setLayoutManager(mLayoutManager);
        mVideoRecyclerView.setAdapter(mPageRecyclerAdapter);
        // Only style 2 gets the side and bottom card margins from ItemOffsetDecoration.
        if (mStyle == 2) {
            mVideoRecyclerView.addItemDecoration(new ItemOffsetDecoration());
        }
        mLayoutManager.viewPagerListener = new OnViewPagerListener() {

            @Override
            public final void onPageRelease(boolean isNext, int position) {
            }

            // When the listener passes true, the page becomes current through onChangePage;
            // otherwise the view is only told it was selected, using the current playback
            // permission.
            @Override
            public final void onPageSelected(boolean isInitScrollPage, View containerView) {
                if (containerView instanceof NewVideoPageItemView) {
                    final NewVideoPageItemView pageItemView = (NewVideoPageItemView) containerView;
                    if (isInitScrollPage) {
                        onChangePage(pageItemView);
                    } else {
                        pageItemView.onPageSelected(false, mIsVideoEnable);
                    }
                }
            }
        };
        mVideoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Applies only to style 2 while the guide is still pending; the check looks at the
                // top of child 0, so it fires once the first visible page has moved up by more
                // than NO_NEED_GUIDE_MIN_SCROLL.
                if (mNeedGuideHomeVideoScroll && (mStyle == 2)) {
                    NewVideoPageItemView pageItemView = (NewVideoPageItemView) mVideoRecyclerView.getChildAt(0);
                    if (pageItemView != null && pageItemView.getTop() < -NO_NEED_GUIDE_MIN_SCROLL) {
                        mNeedGuideHomeVideoScroll = false;
                        SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                                .putBoolean(mNeedShowScrollGuideSpKey, false);
                    }
                }
            }
        });
    }

    // onPageSelected 事件
    private void onChangePage(NewVideoPageItemView pageView) {
        // The view is told it was selected every time, but the bookkeeping below runs only when
        // the page view or its entity actually changed, so selecting the same page twice
        // re-reports nothing.
        if (pageView != null) {
            final CardEntity newEntity = pageView.getData();
            pageView.onPageSelected(true, mIsVideoEnable);
            if (mCurrentPageView != pageView || newEntity != mCurrentEntity) {
                // Unhooks the previous page so that its interaction updates no longer reach the
                // panel count.
                if (mCurrentPageView != null) {
                    mCurrentPageView.setInnerChangedCallback(null);
                }
                mCurrentPageView = pageView;
                int position = mLayoutManager.getPosition(mCurrentPageView);
                mCurrentEntity = newEntity;
                if (mActionCallback != null) {
                    mActionCallback.onPageSelected(mCurrentPageView, position);
                }
                // The total stays 0 when the card has no bean or no interact data.
                long count = 0;
                if (mCurrentEntity.getCardBean() != null && mCurrentEntity.getCardBean().getInteract() != null) {
                    count = InteractBean.getVoteTotalCount(mCurrentEntity.getCardBean().getInteract());
                }
                setEmojiCount(count);
                mCurrentPageView.setInnerChangedCallback(new NewVideoPageItemView.InnerInteractDataChangedCallback() {
                    @Override
                    public final void onChanged(String itemId, InteractBean interactBean) {
                        // Compares against mCurrentEntity at the time of the callback, so updates
                        // for any other item are ignored.
                        if (itemId.equals(mCurrentEntity.getItemId())) {
                            long voteTotalCount = InteractBean.getVoteTotalCount(interactBean);
                            setEmojiCount(voteTotalCount);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing when there is no panel.
     */
    private void setEmojiCount(long count) {
        if (mEmojiSendLayout != null) {
            mEmojiSendLayout.setTotalCount(count);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Replaces the list by reference and refreshes the whole adapter before jumping; out-of-range
     * positions are ignored by scrollToPosition. The guide and toast checks come last because both
     * read mCardEntities: the guide needs more than one card and the toast needs a non-empty list.
     */
    public void updateData(List<CardEntity> entities, int initPosition) {
        mCardEntities = entities;
        mPageRecyclerAdapter.items = entities;
        mPageRecyclerAdapter.notifyDataSetChanged();
        scrollToPosition(initPosition);
        mLayoutManager.isScrolling = false;
        startGuideTurnVolume();
        checkToastVolume();
    }

    /**
     * Shows the toast at most once per process: only while the static flag is true, with at least
     * one card, and when the music stream volume is 0 or less.
     */
    private void checkToastVolume() {
        if (sNeedToastNoVolume && mCardEntities != null && mCardEntities.size() != 0
                && RuntimeUtils.getMusicStreamVolume() <= 0) {
            Toast.makeText(AppGlobals.getContext(),
                    R.string.no_volume_toast, Toast.LENGTH_LONG).show();
            sNeedToastNoVolume = false;
        }
    }

    /**
     * Returns true when the dialog was shown; VideoPageRecyclerView uses that result to swallow
     * the rest of a horizontal drag.
     */
    public boolean startGuideScroll() {
        boolean start = false;
        if (needShowGuideScroll()) {
            GuideScrollDialog guideDialog = new GuideScrollDialog(getContext());
            guideDialog.recyclerView = mVideoRecyclerView;
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(final DialogInterface dialog) {
                    onGuideDialogStateChange(false);
                }
            });
            guideDialog.show();
            // The counter goes up right after show, and the dismiss listener lowers it again;
            // while it is above 0, canShowGuideDialog blocks any other guide.
            onGuideDialogStateChange(true);
            // Both the field and the preference are cleared as soon as the dialog shows, so the
            // guide never repeats, even if it is dismissed at once.
            mNeedGuideHomeVideoScroll = false;
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                    .putBoolean(mNeedShowScrollGuideSpKey, false);
            start = true;
        }
        return start;
    }

    /**
     * Calls must come in show/dismiss pairs, or mShowDialogCount stays above 0 and blocks all
     * later guides. The hosting context is notified only if it implements
     * IVideoGuideDialogListener.
     */
    private void onGuideDialogStateChange(boolean isShow) {
        if (isShow) {
            ++mShowDialogCount;
        } else {
            --mShowDialogCount;
        }
        if (getContext() instanceof IVideoGuideDialogListener) {
            ((IVideoGuideDialogListener)getContext()).onGuideDialogStateChange(isShow);
        }
    }

    /**
     * @return 音量提示是否启动,供外界调用方获取是否已启动
     */
    public boolean startGuideTurnVolume() {
        // Returns whether the volume guide was shown. The dialog pauses playback through
        // mIsShowGuideTurnVolume and restores it on dismiss, which also schedules the volume stats
        // upload.
        boolean start = false;
        if (needShowGuideTurnVolume()) {
            TurnVolumeGuideDialog turnVolumeDialog = new TurnVolumeGuideDialog(getContext());
            turnVolumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(final DialogInterface dialog) {
                    onGuideDialogStateChange(false);
                    mIsShowGuideTurnVolume = false;
                    // The upload waits 15000 ms when NetSpeedMonitor.calculateQuality() returns 0
                    // and 10000 ms otherwise.
                    long uploadVolumeDelay = NetSpeedMonitor.calculateQuality() == 0 ?
                            15000L : 10000L;
                    RuntimeStatHelper.reportVolumeStatsDelayed(uploadVolumeDelay);
                    onVideoEnableChange();
                }
            });
            turnVolumeDialog.show();
            // 4 秒后自动关闭引导框
            ThreadUtil.postDelayed(2, turnVolumeDialog.autoDismissRunnable, 4000L);
            onGuideDialogStateChange(true);
            // The showing flag must be set before onVideoEnableChange so that the recompute sees
            // it and pauses the current video.
            mIsShowGuideTurnVolume = true;
            mNeedGuideTurnVolume = false;
            onVideoEnableChange();
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                    .putBoolean("need_show_turn_volume_guide", false);
            start = true;
        }
        return start;
    }

    /**
     * Showing a dialog takes window focus away, so regaining focus is the point where pending
     * guides are retried. If the volume guide shows here, the raised dialog count keeps the scroll
     * guide from also showing in the same call.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            startGuideTurnVolume();
        }
        if (hasWindowFocus && mVideoHasCompleted && mNeedGuideHomeVideoScroll) {
            startGuideScroll();
        }
    }

    /**
     * Allows guides only for style 2, with more than one card, with no guide dialog currently
     * showing, while not stopped and while the tab is selected.
     */
    private boolean canShowGuideDialog() {
        return (mStyle == 2)
                && (mCardEntities != null && mCardEntities.size() > 1)
                && mShowDialogCount <= 0
                && !mIsStop
                && mIsFragmentSelected;
    }

    /**
     * Unlike the volume guide, the scroll guide also needs the window to have focus.
     */
    private boolean needShowGuideScroll() {
        return canShowGuideDialog()
                && hasWindowFocus()
                && mNeedGuideHomeVideoScroll;
    }

    private boolean needShowGuideTurnVolume() {
        return canShowGuideDialog() && mNeedGuideTurnVolume;
    }

    /**
     * The panel takes the space left below a 3:4 video, that is, width times 4/3. For example,
     * 1080x2160 gives 2160 - 1440 = 720; the result is capped at the default height and raised to
     * at least 110dp. This applies only with an exact width and a bounded, non-zero height, and it
     * runs before super.onMeasure so that the new height is used in this pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mEmojiSendLayout != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (height > 0 && width > 0 && (heightMode == MeasureSpec.EXACTLY
                    || heightMode == MeasureSpec.AT_MOST) && widthMode == MeasureSpec.EXACTLY) {
                ViewGroup.LayoutParams params = mEmojiSendLayout.getLayoutParams();
                // 计算出视频高度，然后将面板高度设置成剩余的高度
                int targetHeight = (int)(height - width * 1.3333334f);
                if (targetHeight < mDefaultEmojiLayoutHeight) {
                    params.height = targetHeight;
                } else {
                    params.height = mDefaultEmojiLayoutHeight;
                }
                if (params.height < mMinEmojiLayoutHeight) {
                    params.height = mMinEmojiLayoutHeight;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * When a press starts inside the visible panel, the ancestors are told not to intercept, so
     * the panel keeps the whole gesture instead of losing it to a scrolling parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                if (mEmojiSendLayout != null && mEmojiSendLayout.isShown() && mEmojiSendLayout.isTouchRawInSendLayout(rawX, rawY)) {
                    disallowParentIntercept();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 禁止父布局拦截事件
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof View && ((View)parent).getId() == android.R.id.content) {
                // 到达 content 视图即停止
                break;
            }
            parent.requestDisallowInterceptTouchEvent(true);
            parent = parent.getParent();
        }
    }

    @Override
    public void onAction(int actionType, Object data) {
        // Action 1 forwards the entity to onDelete, 2 sends the tapped emoji, and 3 marks the
        // video as completed and tries the scroll guide.
        switch (actionType) {
            case 1:
                if (mActionCallback != null) {
                    CardEntity entity = (CardEntity) data;
                    mActionCallback.onDelete(entity);
                }
                break;
            case 2:
                onSend((ImageView)data);
                break;
            case 3:
                mVideoHasCompleted = true;
                startGuideScroll();
                break;
            default:
                break;
        }
    }

    /**
     * Both onStop and onResume recompute only on a real transition, so repeated calls have no
     * effect.
     */
    public void onStop() {
        if (!mIsStop) {
            mIsStop = true;
            onVideoEnableChange();
        }
    }

    public void onResume() {
        if (mIsStop) {
            mIsStop = false;
            onVideoEnableChange();
        }
    }

    public void onTabSelectedChange(boolean selected) {
        if (mIsFragmentSelected != selected) {
            mIsFragmentSelected = selected;
            onVideoEnableChange();
        }
    }

    // 是否可以播放视频、滚动、第一次进入应用时的引导弹窗等
    private void onVideoEnableChange() {
        // 多个因素中，有一个不行播放所有视频就不播放、滚动等
        boolean newVideoEnable = !mIsStop && mIsFragmentSelected && !mIsShowGuideTurnVolume;
        if (mIsVideoEnable != newVideoEnable) {
            mIsVideoEnable = newVideoEnable;
            // 当前视频状态改变，比如开始播放、停止播放
            NewVideoPageItemView view = (NewVideoPageItemView) mVideoRecyclerView.getChildAt(0);
            if (view != null) {
                if (mIsVideoEnable) {
                    view.onResume();
                } else {
                    view.onStop();
                }
            }
        }
    }
    @Override
    public void onSend(ImageView emojiImageView) {
        // The gates run in order: a logged-out user who may not send is sent to login; a
        // logged-out tap is ignored while mSendEmojiManager.sending is true; then the network,
        // current card and own-content checks each stop the send with or without a toast.
        boolean islogin = AccountManager.getInstance().isLogined();
        // 是否可以发送表情（转动表情）
        // false: 未登录时不可以发送表情，调用登录，true：未登录时可以发送表情
        boolean canSendEmojiWhenNotLogin = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                .getBoolean("can_show_send_emoji_no_logined", true);
        if (!islogin && !canSendEmojiWhenNotLogin) {
            login();
            return;
        } else if (!islogin && mSendEmojiManager.sending) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            ToastDispatcher.showShort(AppGlobals.getContext(), getResources().getString(R.string.network_no_connection));
            return;
        }
        if (mCurrentEntity == null || mCurrentEntity.getCardBean() == null) {
            return;
        }
        if (mCurrentEntity.getCardBean().getCpInfo() != null
                && AccountManager.getInstance().isCurrentAccount(mCurrentEntity.getCardBean().getCpInfo().getId())) {
            ToastDispatcher.showLong(AppGlobals.getContext(), getResources().getString(R.string.video_page_invite_send_emoji_tips));
            return;
        }

        // Logged-in users see the panel total rise by one at once, before the server is told.
        if (islogin) {
            if (mEmojiSendLayout != null) {
                mEmojiSendLayout.setTotalCount(mEmojiSendLayout.getCurrentEmojiCount() + 1);
            }
        }
        if (mSendEmojiManager.contentLayout.getCurrentPageView() == null) {
            return;
        }
        // 没有正在进行的表情动画时，重新开始统计待提交的表情数量
        if (mSendEmojiManager.activeHolder == null) {
            mSendEmojiManager.pendingEmojis.clear();
        }
        final NewVideoPageItemView currentPageView = mSendEmojiManager.contentLayout.getCurrentPageView();
        final boolean initDanmakuManager = currentPageView.isInitDanmakuManager();
        final VideoPagSendEmojiManager.EmojiAnimHolder animation = mSendEmojiManager.new EmojiAnimHolder(emojiImageView);
        VideoPagSendEmojiManager.EmojiAnimHolder previousAnimation = mSendEmojiManager.activeHolder;
        mSendEmojiManager.activeHolder = animation;
        // 上一个表情动画被新的表情打断：停止动画、移除飞出的表情，并补发弹幕
        if (previousAnimation != null) {
            if (previousAnimation.animatorSet.isStarted()) {
                previousAnimation.animatorSet.cancel();
            }
            mSendEmojiManager.contentLayout.removeView(previousAnimation.tempView);
            if (initDanmakuManager) {
                currentPageView.addDanmaku(previousAnimation.emojiName, 1);
            }
        }
        String emojiName = (String) emojiImageView.getTag(R.id.tag_data);
        Integer sentCount = mSendEmojiManager.pendingEmojis.get(emojiName);
        int newCount = sentCount != null ? sentCount.intValue() + 1 : 1;
        mSendEmojiManager.pendingEmojis.put(emojiName, newCount);

        // 飞出的表情从被点击的表情处出发，放大 3 倍飞到视频上方
        int[] sourceLocation = new int[2];
        animation.emojiView.getLocationOnScreen(sourceLocation);
        int[] layoutLocation = new int[2];
        mSendEmojiManager.contentLayout.getLocationOnScreen(layoutLocation);
        // The flying copy is three times the source size and starts at scale 0.33; with the
        // default centre pivot, its centre at screen x + width/2 lines up with the source centre,
        // so it first appears on top of the tapped emoji.
        int startX = sourceLocation[0] - animation.emojiView.getWidth();
        int startY = sourceLocation[1] - animation.emojiView.getHeight();
        int flyingWidth = animation.emojiView.getWidth() * 3;
        int flyingHeight = animation.emojiView.getHeight() * 3;
        animation.emojiName = (String) animation.emojiView.getTag(R.id.tag_data);
        animation.tempView.setTag(R.id.tag_data, animation.emojiName);
        // The flying image is looked up as a drawable named "webp_" followed by the emoji name
        // taken from the view tag.
        ImageHelper.newResourceRequest(Integer.valueOf(mSendEmojiManager.contentLayout.getResources()
                .getIdentifier("webp_" + animation.emojiName, "drawable", AppGlobals.getPackageName())))
                .into(animation.tempView, null);
        mSendEmojiManager.contentLayout.addView(animation.tempView, new FrameLayout.LayoutParams(flyingWidth, flyingHeight));
        // Translations are relative to this layout. The end point centres the copy horizontally at
        // one fifth of the video height; for example, a width of 1080, a flyingWidth of 180 and a
        // video height of 1440 give an end of (450, 288).
        float startTranslationY = startY - layoutLocation[1];
        float endTranslationY = mSendEmojiManager.contentLayout.getVideoHeight() * 1 / 5;
        float startTranslationX = startX - layoutLocation[0];
        float endTranslationX = (mSendEmojiManager.contentLayout.getWidth() - flyingWidth) / 2;
        animation.tempView.setTranslationX(startTranslationX);
        ObjectAnimator flyYAnimator = ObjectAnimator.ofFloat(animation.tempView, "translationY", startTranslationY, endTranslationY);
        ObjectAnimator flyXAnimator = ObjectAnimator.ofFloat(animation.tempView, "translationX", startTranslationX, endTranslationX);
        ObjectAnimator flyScaleXAnimator = ObjectAnimator.ofFloat(animation.tempView, "scaleX", 0.33F, 1.0F);
        ObjectAnimator flyScaleYAnimator = ObjectAnimator.ofFloat(animation.tempView, "scaleY", 0.33F, 1.0F);
        flyScaleXAnimator.setInterpolator(new EaseOutExpoInterpolator());
        flyScaleXAnimator.setDuration(350L);
        flyScaleYAnimator.setInterpolator(new EaseOutExpoInterpolator());
        flyScaleYAnimator.setDuration(350L);
        // 被点击的表情重新弹出
        ObjectAnimator sourceScaleXAnimator = ObjectAnimator.ofFloat(animation.emojiView, "scaleX", 0.5F, 1.0F);
        ObjectAnimator sourceScaleYAnimator = ObjectAnimator.ofFloat(animation.emojiView, "scaleY", 0.5F, 1.0F);
        // The "alpha" property with int values animates the ImageView's 0–255 image alpha, and it
        // is set to 0 first so the emoji stays hidden during the 80 ms start delay.
        ObjectAnimator sourceAlphaAnimator = ObjectAnimator.ofInt(animation.emojiView, "alpha", 0, 255);
        animation.emojiView.setAlpha(0);
        sourceScaleXAnimator.setInterpolator(new EaseOutCubicInterpolator());
        sourceScaleXAnimator.setStartDelay(80L);
        sourceScaleXAnimator.setDuration(200L);
        sourceScaleYAnimator.setInterpolator(new EaseOutCubicInterpolator());
        sourceScaleYAnimator.setDuration(200L);
        sourceScaleYAnimator.setStartDelay(80L);
        sourceAlphaAnimator.setInterpolator(new EaseOutCubicInterpolator());
        sourceAlphaAnimator.setStartDelay(80L);
        sourceAlphaAnimator.setDuration(200L);
        flyYAnimator.setInterpolator(new EaseOutExpoInterpolator());
        flyYAnimator.setDuration(300L);
        flyXAnimator.setInterpolator(new EaseOutExpoInterpolator());
        flyXAnimator.setDuration(300L);
        // All seven animators run together: 300 ms of movement, 350 ms of scaling, and the 200 ms
        // source pop after an 80 ms delay.
        animation.animatorSet.playTogether(flyYAnimator, flyXAnimator, flyScaleXAnimator, flyScaleYAnimator,
                sourceScaleXAnimator, sourceScaleYAnimator, sourceAlphaAnimator);
        animation.animatorSet.addListener(new EmojiHolderAnimatorListener(animation,
                new SendEmojiAnimationListener(mSendEmojiManager, animation, currentPageView, initDanmakuManager)));
        animation.animatorSet.start();
        mSendEmojiManager.soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
        // Set after the animation starts; a logged-out user's later taps are ignored while this is
        // true.
        mSendEmojiManager.sending = true;
    }

    @Override
    public void onSendDone(final HashMap<String, Integer> pendingEmojiesMap) {
        // Nothing is posted for logged-out users. The request carries the current card's id,
        // interact bean, reco id and the tallied emoji counts.
        if (AccountManager.getInstance().isLogined()) {
            if ((mCurrentEntity != null) && mCurrentEntity.getCardBean() != null) {
                InteractDataEntity dataEntity = new InteractDataEntity();
                dataEntity.setId(mCurrentEntity.getItemId());
                dataEntity.setInteractBean(mCurrentEntity.getCardBean().getInteract());
                dataEntity.setEmojiCountMap(pendingEmojiesMap);
                dataEntity.setRecoId(mCurrentEntity.getRecoId());
                InteractCentre.getInstance().sendEmoji(dataEntity, new IRemoteCentre.ActionCallback() {
                    @Override
                    public void onFailed(final int errorCode, final String msg) {
                        // Only error code 400006 opens the re-login dialog, which requires the
                        // context to be an Activity.
                        if (errorCode == 400006) {
                            String newSpm = StatReporter.replaceLastSegment(mActivitySpm,
                                    "login_show.biumoji");
                            LoginRetryHelper.showReloginDialog(newSpm,
                                    (Activity) getContext());
                        }
                    }

                    @Override
                    public void onSuccess(final Object result) {}
                }, StatReporter.replaceLastSegment(mActivitySpm, "login_show.biumoji"));
            }
        }
    }

    @Override
    public void onDissmissWebp() {
        // For a logged-out user this prompts login and clears the preference, so the next onSend
        // goes straight to login instead of animating.
        if (!AccountManager.getInstance().isLogined()) {
            login();
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                    .putBoolean("can_show_send_emoji_no_logined", false);
        }
    }

    /**
     * Replaces the last segment of the activity spm for login attribution and reports operation
     * "105" with it.
     */
    private void login() {
        String newSpm = StatReporter.replaceLastSegment(mActivitySpm,
                "login_show.biumoji");
        AccountManager.getInstance().login(newSpm, AppGlobals.getContext());
        StatReporter.reportOperation("105", newSpm, null);
    }

    @Override
    public void onLoadMore() {
        if (mActionCallback != null) {
            mActionCallback.onLoadMore();
        }
    }

    public void completeLoadMore(String msg) {
        mVideoRecyclerView.completeLoadMore(msg);
    }

    /**
     * Requests for an empty list or an out-of-range position are ignored; for example, with 5
     * cards, position 5 does nothing.
     */
    public void scrollToPosition(int position) {
        if (!CollectionUtil.isCollectionEmpty(mCardEntities) && (position < mCardEntities.size())
            && (position >= 0)) {
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public interface IPageActionCallback {
        void onDelete(CardEntity entity);
        void onPageSelected(NewVideoPageItemView view, int position);
        void onLoadMore();
    }

    /**
     * mIsStartScroll has three states: null means the gesture is undecided, true means the scroll
     * guide opened and the recycler receives no more events from this gesture, and false means
     * touches go through normally.
     */
    private class VideoPageRecyclerView extends AutoLoadMoreRecycleView {
        private int mTouchSlop;
        private int mDownX;
        private int mDownY;

        private Boolean mIsStartScroll;
        public VideoPageRecyclerView(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            setLoadMoreTextColor(getResources().getColor(R.color.constant_gray50));
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int deltaX = 0;
            int deltaY = 0;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = x;
                    mDownY = y;
                    mIsStartScroll = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = Math.abs(x - mDownX);
                    deltaY = Math.abs(y - mDownY);
                    // Once the gesture is decided, later moves either are consumed or pass
                    // straight through without being checked again.
                    if (mIsStartScroll != null) {
                        if (mIsStartScroll) {
                            return true;
                        } else {
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    if (deltaX > mTouchSlop || deltaY > mTouchSlop) {
                        // 横向滑动距离较大时调用 startGuideScroll 方法
                        if (deltaX > deltaY && deltaX > mTouchSlop) {
                            mIsStartScroll = startGuideScroll();
                            if (mIsStartScroll) {
                                return true;
                            }
                        } else {
                            mIsStartScroll = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    deltaX = x - mDownX;
                    deltaY = y - mDownY;
                    // For style 2, a release beyond the slop reports its main direction once
                    // through FirstVvReporter; for example, dx = -200 and dy = 50 gives horizontal
                    // and left.
                    if (mStyle == 2 && Math.max(Math.abs(deltaX), Math.abs(deltaY)) > mTouchSlop) {
                        boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);
                        String firstVvEventId;
                        if (horizontal) {
                            firstVvEventId = deltaX > 0 ?
                                    "biu.home.swipe.right" : "biu.home.swipe.left";
                        } else {
                            firstVvEventId = deltaY > 0 ?
                                    "biu.home.swipe.down" : "biu.home.swipe.up";
                        }
                        FirstVvReporter.reportOnce(firstVvEventId);
                    }
                    if (mIsStartScroll != null && mIsStartScroll) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected ViewGroup.LayoutParams getFootViewParams() {
            // Returns null before the first measure. Otherwise the footer fills the height left
            // below one card, whose height is the screen width minus both side margins, times 4/3.
            if (getMeasuredHeight() <= 0) {
                return null;
            }
            float horizontalPadding = 2f * getResources()
                    .getDimension(R.dimen.video_page_card_left_margin);
            float cardHeight = (DisplayUtil.getScreenWidth() - horizontalPadding)
                    * 1.3333334F;
            int footViewHeight = (int)(getMeasuredHeight() - cardHeight);
            return new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, footViewHeight);
        }

        @Override
        protected int getFootViewTextSize() {
            return DisplayUtil.dpToPx(16.0F);
        }

        @Override
        protected int getProBarSize() {
            return DisplayUtil.dpToPx(80.0F);
        }

        /**
         * 最后一项是底部加载视图时，将它的高度设为前一项底部以下剩余的空白高度
         */
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Checks whether the last laid-out child is the final adapter item and is not a video
            // page (the footer). If so, it resizes that child to fill the space under the previous
            // item and measures again.
            super.onMeasure(widthSpec, heightSpec);
            int lastPot = mLayoutManager.getChildCount();
            if (lastPot == 0) {
                return;
            }
            View lastView = mLayoutManager.getChildAt(lastPot - 1);
            int lastPos = mLayoutManager.getPosition(lastView);
            if (lastPos == mLayoutManager.getItemCount() - 1 && !(lastView instanceof NewVideoPageItemView)) {
                int preLastPos = lastPos - 1;
                if (preLastPos >= 0) {
                    View preLastView = mLayoutManager.findViewByPosition(preLastPos);
                    int preLastBottom = mLayoutManager.getDecoratedBottom(preLastView);
                    ViewGroup.LayoutParams params = lastView.getLayoutParams();
                    int lastOriHeight = params.height;
                    params.height = getMeasuredHeight() - preLastBottom;
                    // Measuring again only when the height changed and is above 30px keeps this
                    // from measuring over and over and ignores very small gaps.
                    if (params.height > 30 && lastOriHeight != params.height) {
                        lastView.setLayoutParams(params);
                        super.onMeasure(widthSpec, heightSpec);
                    }
                }
            }
        }
    }

    public interface IVideoGuideDialogListener {
        void onGuideDialogStateChange(boolean isOpen);
    }

    /**
     * Gives each card equal left and right margins from one dimension and a bottom margin from
     * another; top is always 0.
     */
    private final class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        int bottomMargin;
        int leftMargin;
        int rightMargin;

        public ItemOffsetDecoration() {
            leftMargin = (int)getResources().getDimension(R.dimen.video_page_card_left_margin);
            rightMargin = leftMargin;
            bottomMargin = (int)getResources().getDimension(R.dimen.video_page_card_bottom_margin);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Going by the code, only the last adapter position (and a position equal to the
            // count) gets no bottom margin; for example, with 6 items, positions 0–4 get the
            // margin and position 5 does not.
            if (position != mPageRecyclerAdapter.getItemCount() - 1 // 在底部图片的前面一个位置，不显示 bottom margin
                    && position != mPageRecyclerAdapter.getItemCount()) { // 最后一个位置，不显示 bottom margin
                outRect.bottom = bottomMargin;
            } else {
                outRect.bottom = 0;
            }
            outRect.top = 0;
            outRect.left = leftMargin;
            outRect.right = rightMargin;
        }
    }
}
