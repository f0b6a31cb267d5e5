/*
 * Shows one topic's page. The header holds the topic title, description, author, clip count, a
 * looping header video and a three-avatar billboard, and below it a card list of the topic's
 * videos that loads more as the user scrolls. onCreate builds the views, then initData reads the
 * topic id from the router extras and starts two independent requests: the billboard and the topic
 * detail. The first non-null detail result fills the header in bindTopicInfo, and bindViewModel
 * then builds the list data source and starts the first refresh. Refresh, load-more and delete all
 * go through TopicVideoViewModel's data source. The view model's LiveData observer fills the list,
 * while mLoadMoreObserver only handles the spinner, the empty and error layers and the footer
 * text. Lifecycle callbacks pause, stop and release the shared video client and the header widget.
 */
package com.elrinix.biubiu.features.topic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.menu.ShareDialogLauncher;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardDeleteManager;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.CardViewFactory;
import com.elrinix.biubiu.features.base.card.base.ICardDeleteListener;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.features.base.card.video.PlayableVideoCard;
import com.elrinix.biubiu.features.base.card.video.VideoClientManager;
import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.InvalidVerCardView;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.post.IPublishListener;
import com.elrinix.biubiu.features.topic.billboard.request.BillboardRequest;
import com.elrinix.biubiu.features.topic.billboard.request.BillboardRequestArgs;
import com.elrinix.biubiu.features.topic.billboard.request.BillboardResponseBean;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.status.RocketDefaultMultiStatusProvider;
import com.elrinix.biubiu.framework.arch.status.RocketMultiStatusActivity;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.GridSpacingDecoration;
import com.elrinix.biubiu.framework.widget.MultiLayerSwipeRefreshLayout;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.biubiu.ugc.UgcTaskManager;
import com.elrinix.biubiu.ugc.core.UgcCardDataSource;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under the router host "topic". The activity is the card adapter's delete listener,
 * the UGC data source's publish listener and the click listener for the toolbar back and share
 * icons.
 */
@RouteHostNode(host = "topic")
public class TopicDetailActivity extends RocketMultiStatusActivity implements View.OnClickListener, ICardDeleteListener,
        IPublishListener {
    /**
     * Keys of the router extras bundle. initData reads the same strings as literals, so renaming a
     * key here does not change what is read.
     */
    public static final String KEY_FROM_ITEM_ID = "from_item_id";
    public static final String KEY_TOPIC_ID = "tid";
    public static final String KEY_TOPIC_TITLE = "title";
    private ActionBar mActionbar;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;
    private AppBarLayout mAppBarLayout;
    /**
     * Filled in the order author3, author2, author1, so index 0 is author3. With members [A, B, C]
     * the list is reversed to [C, B, A], so author3 shows C and author1 shows A.
     */
    List<ImageView> mBillboardAvatar;
    TextView mBillboardEmpty;
    private View mButtonFab;
    /**
     * Caption and challenge item id of the topic's first video. Both shoot buttons forward them to
     * the post page, and both stay null when the topic has no videos.
     */
    private String mCaption;
    private CardViewAdapter mCardViewAdapter;
    private String mChallengeItemId;
    private String mFromItemId;
    private boolean mIsFullScreen;
    /**
     * Shared by pull-to-refresh (Aspect.PRE) and load-more (Aspect.NEXT), so its callbacks run for
     * both directions of loading.
     */
    private AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver;
    private AutoLoadMoreRecycleView mRecyclerView;
    private RocketSwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;
    private ImageView mToolbarBack;
    private View mToolbarBackground;
    private ImageView mToolbarSetting;
    private TextView mToolbarTitle;
    /**
     * Created lazily by loadTopicDetailInfo and reused on every retry, so its detailCache and
     * callback field persist across reloads. onDestroy clears the callback.
     */
    private TopicDetailLoader mTopicDetailDataModel;
    /**
     * Stays null until the first non-null detail result. While null, bindTopicInfo runs its
     * first-time setup, a null load result shows the failure page, and the author and share clicks
     * do nothing.
     */
    private TopicDetailInfo mTopicDetailInfo;
    private String mTopicId;
    private TextView mTopicName;
    private String mTopicTitle;
    /**
     * Expiry and id of the header video, forwarded as text and as-is to the post page. They stay 0
     * and null if the first video lacks a vid or an HD URL.
     */
    private long mVideoExpire;
    private String mVideoId;
    private View mVideoInfoContainer;
    private RocketVideoPlayWidget mVideoWidget;
    /**
     * Null until bindViewModel runs after the first detail result. The refresh and load-more
     * listeners check it so that no list load starts before the topic is known.
     */
    private TopicVideoViewModel mViewModel;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!DisplayUtil.isOreMr1OrLater()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mIsFullScreen = true;
        }
        setContentView(R.layout.activity_topic_detail);
        initView();
        initData();
        initListener();
    }

    @Override
    public String getCurrentSpm() {
        return "biu.topics.0.0";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("topic_id", mTopicId);
        map.put("item_id", mFromItemId);
        return map;
    }

    @Override
    protected String getEvct() {
        return "102";
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    /**
     * Picks between the two failure statuses by connectivity. The state view click listener
     * retries on either one.
     */
    private void showFail() {
        if (NetworkUtil.isConnected()) {
            showStatus(STATE_ERROR);
        } else {
            showStatus(STATE_NO_NETWORK);
        }
    }

    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initView() {
        initTitleBar();
        mTopicName = (TextView) findViewById(R.id.topic_name);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Pauses the header video once the app bar has scrolled more than 60% of its range. With a
        // range of 600 and an offset of -400 the ratio is 0.667, so the video pauses. A zero range
        // with offset 0 gives NaN in float division, which fails the comparison. Calling the data
        // observer's onChanged makes the list run its idle-scroll handling 200 ms later.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()) > 0.6f && TopicDetailActivity
                        .this.mVideoWidget != null) {
                    TopicDetailActivity.this.mVideoWidget.pauseVideo();
                    if (TopicDetailActivity.this.mVideoWidget.hasMediaPlayer() && TopicDetailActivity
                            .this.mAdapterDataObserver != null) {
                        TopicDetailActivity.this.mAdapterDataObserver.onChanged();
                    }
                }
            }
        });
        // Fades the toolbar title in steps as the bar collapses. With a range of 500, an offset of
        // -12 gives 0.024 and alpha 0.5, -20 gives 0.04 and alpha 0.7, and anything past 0.05
        // gives full opacity. The title stays INVISIBLE until bindTopicInfo shows it, so the alpha
        // has no visible effect before then.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float abs = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
                if (abs <= 0.02f) {
                    TopicDetailActivity.this.mToolbarTitle.setAlpha(0.0f);
                } else if (abs <= 0.03f) {
                    TopicDetailActivity.this.mToolbarTitle.setAlpha(0.5f);
                } else if (abs <= 0.05f) {
                    TopicDetailActivity.this.mToolbarTitle.setAlpha(0.7f);
                } else {
                    TopicDetailActivity.this.mToolbarTitle.setAlpha(1.0f);
                }
            }
        });
        mSwipeRefreshLayout = (RocketSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh by gesture is off. Refreshes start only through autoSwipeToRefresh: from
        // the error layer click, at the end of bindViewModel and from the data reset listener.
        mSwipeRefreshLayout.setEnablePullToRefresh(false);
        mSwipeRefreshLayout.setOnLayerClickListener(new MultiLayerSwipeRefreshLayout.OnLayerViewClickListener() {
            @Override public final void onLayerViewClick(int id) {
                // A tap on the list's error layer retries through autoSwipeToRefresh, which ends
                // in the onRefresh listener below.
                if (id == R.id.common_layer_id_error) {
                    TopicDetailActivity.this.mSwipeRefreshLayout.autoSwipeToRefresh();
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                // Loads the newest page (Aspect.PRE) with the shared observer, wrapped so that it
                // is bound to this activity's lifecycle. The call must be on the main thread. If
                // the view model does not exist yet, the spinner is just stopped.
                if (TopicDetailActivity.this.mViewModel != null) {
                    TopicVideoViewModel model = TopicDetailActivity.this.mViewModel;
                    TopicDetailActivity topicDetailActivity = TopicDetailActivity.this;
                    AsyObserverAdapter<List<CardEntity>> observer = TopicDetailActivity.this.mLoadMoreObserver;
                    AssertUtil.check(AssertUtil.isOnMainThread(), null);
                    model.dataSource.loadData(Aspect.PRE, new LifecycleBoundAsyObserver(topicDetailActivity, observer));
                    return;
                }
                TopicDetailActivity.this.mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        initRecycleView();
        // The floating shoot button. showStatus shows it only in STATE_CONTENT.
        mButtonFab = findViewById(R.id.player);
        mButtonFab.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                // Opens the post page only when a topic id exists. It passes the header video's SD
                // URL together with the fields saved in bindTopicInfo. The click stat is reported
                // whether or not the page opens.
                if (!TextUtils.isEmpty(TopicDetailActivity.this.mTopicId)) {
                    VideoCameraManager.startVideoPostPage("biu.topics.public.shoot", TopicDetailActivity.this,
                            TopicDetailActivity.this.mChallengeItemId, TopicDetailActivity.this.mCaption,
                            TopicDetailActivity.this.mTopicId, TopicDetailActivity.this.mTopicTitle,
                            TopicDetailActivity.this.mVideoId, TopicDetailActivity.this.mVideoWidget.getSdVideoUrl(),
                            String.valueOf(TopicDetailActivity.this.mVideoExpire), CardDataSourceType.TOPIC_DETAILS.key,
                            TopicDetailActivity.this.mTopicId);
                }
                StatReporter.reportWithSpmClick("101", "biu.topics.public.shoot", TopicDetailActivity.this
                        .mSpmFrom, TopicDetailActivity.this.getStatParams());
            }
        });
        findViewById(R.id.post_me).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                // Same launch as the floating button, with a different spm to tell the header's
                // shoot entry apart in stats.
                if (!TextUtils.isEmpty(TopicDetailActivity.this.mTopicId)) {
                    VideoCameraManager.startVideoPostPage("biu.topics.head.shoot", TopicDetailActivity.this,
                            TopicDetailActivity.this.mChallengeItemId, TopicDetailActivity.this.mCaption,
                            TopicDetailActivity.this.mTopicId, TopicDetailActivity.this.mTopicTitle,
                            TopicDetailActivity.this.mVideoId, TopicDetailActivity.this.mVideoWidget.getSdVideoUrl(),
                            String.valueOf(TopicDetailActivity.this.mVideoExpire), CardDataSourceType.TOPIC_DETAILS.key,
                            TopicDetailActivity.this.mTopicId);
                }
                StatReporter.reportWithSpmClick("101", "biu.topics.head.shoot", TopicDetailActivity.this.mSpmFrom,
                        TopicDetailActivity.this.getStatParams());
            }
        });
        initVideoInfoView();
        findViewById(R.id.topic_author).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the author's page only when the detail info has an author with a non-empty
                // id. It appends uid, topic_id and name params to the "user" route. The click stat
                // is reported in every case.
                if (TopicDetailActivity.this.mTopicDetailInfo != null && TopicDetailActivity.this
                        .mTopicDetailInfo.cpInfo != null && StringUtil.isNotEmpty(TopicDetailActivity.this
                        .mTopicDetailInfo.cpInfo.getId())) {
                    RocketsRouter.openUrlFrom("biu.topics.head.author", URLUtil.appendParam(URLUtil.appendParam
                            (URLUtil.appendParam("user", "uid", TopicDetailActivity.this.mTopicDetailInfo.cpInfo.getId
                                    ()), "topic_id", TopicDetailActivity.this.mTopicId), "name", TopicDetailActivity
                            .this.mTopicDetailInfo.cpInfo.getName()));
                }
                StatReporter.reportWithSpmClick("105", "biu.topics.head.author", TopicDetailActivity.this.mSpmFrom,
                        TopicDetailActivity.this.getStatParams());
            }
        });
        initBillboardView();
    }

    private void initTitleBar() {
        // Replaces the action bar title with a custom layout. The share icon starts disabled at
        // 0.35 alpha and the title starts invisible, and bindTopicInfo enables both once detail
        // info arrives.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mActionbar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionbar.setElevation(0.0f);
        }
        mActionbar.setDisplayShowTitleEnabled(false);
        mActionbar.setDisplayShowCustomEnabled(true);
        // Inflated with a null parent, so the match-parent layout params are supplied explicitly
        // when the view is set.
        View customView = LayoutInflater.from(this).inflate(R.layout.toolbar_layout, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        mActionbar.setCustomView(customView, layoutParams);
        mActionbar.getCustomView().setBackgroundColor(getResources().getColor(R.color.lf_color_translucent));
        mToolbarBack = (ImageView) mActionbar.getCustomView().findViewById(R.id.toolbar_back);
        mToolbarBack.setColorFilter(getResources().getColor(R.color.default_black));
        mToolbarSetting = (ImageView) mActionbar.getCustomView().findViewById(R.id.toolbar_icon_right);
        mToolbarSetting.setColorFilter(getResources().getColor(R.color.default_black));
        mToolbarSetting.setImageResource(R.drawable.share_default);
        mToolbarTitle = (TextView) mActionbar.getCustomView().findViewById(R.id.toolbar_title);
        mToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_title_topic, 0, 0, 0);
        mToolbarBackground = mActionbar.getCustomView().findViewById(R.id.background);
        mToolbarBackground.setBackgroundColor(getResources().getColor(R.color.default_home_theme));
        mToolbarTitle.setTextColor(getResources().getColor(R.color.black));
        mToolbarTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mToolbarTitle.setVisibility(View.INVISIBLE);
        mToolbarSetting.setEnabled(false);
        mToolbarSetting.setAlpha(0.35f);
    }

    private void initRecycleView() {
        // The list is the content layer inside the swipe refresh layout, so it is looked up
        // through that layout rather than the activity.
        mRecyclerView = (AutoLoadMoreRecycleView) mSwipeRefreshLayout.findViewById(R.id.common_layer_id_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        int dpToPx = DisplayUtil.dpToPx(8.0f);
        // 8 dp spacing on two sides of each card. 4 and -100 are the card view types the adapter
        // can create. 4 is also the last value given to matcher.registerType in bindViewModel.
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(0, dpToPx, 0, dpToPx));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        CardViewFactory factory = new CardViewFactory() {
            @Override
            protected final void initCardView(ICardView iCardView) {
                iCardView.setSpmPrefix("biu.topic.list.list_");
            }
        };
        factory.registerCardView(4, PlayableVideoCard.class);
        factory.registerCardView(-100, InvalidVerCardView.class);
        mCardViewAdapter = new CardViewAdapter(factory);
        mCardViewAdapter.deleteListener = this;
        mRecyclerView.setAdapter(mCardViewAdapter);
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override public final void onLoadMore() {
                // Loads the next page (Aspect.NEXT) through the same observer as refresh. It is
                // skipped while the view model does not exist yet.
                if (TopicDetailActivity.this.mViewModel != null) {
                    TopicVideoViewModel model = TopicDetailActivity.this.mViewModel;
                    TopicDetailActivity topicDetailActivity = TopicDetailActivity.this;
                    AsyObserverAdapter<List<CardEntity>> observer = TopicDetailActivity.this.mLoadMoreObserver;
                    AssertUtil.check(AssertUtil.isOnMainThread(), null);
                    model.dataSource.loadData(Aspect.NEXT, new LifecycleBoundAsyObserver(topicDetailActivity, observer));
                }
            }
        });
        mRecyclerView.setLoadMoreTextColor(getResources().getColor(R.color.constant_gray80));
        // Handles the end of both refresh and load-more. On success, an empty adapter switches to
        // the empty layer with a "no video yet" tip, and the footer shows the "no more" text only
        // when the returned page is empty. For example, an empty list gives that text and three
        // new cards give an empty string. On failure, the footer shows an error, and the error
        // layer replaces the list only when no cards are shown, so loaded cards stay visible.
        this.mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {
            @Override
            public final void onSuccess(List<CardEntity> list) {
                TopicDetailActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                if (TopicDetailActivity.this.mCardViewAdapter.isEmpty()) {
                    TopicDetailActivity.this.mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                    View layerView = TopicDetailActivity.this.mSwipeRefreshLayout.getLayerView(R.id
                            .common_layer_id_empty);
                    if (layerView instanceof ViewGroup) {
                        View tipsView = layerView.findViewById(R.id.no_data_tips);
                        if (tipsView instanceof TextView) {
                            ((TextView) tipsView).setText(R.string.common_tips_no_video_yet);
                        }
                    }
                }
                String noMoreTips = CollectionUtil.isCollectionEmpty(list) ? TopicDetailActivity.this.getResources().getString
                        (R.string.common_tips_no_more) : "";
                TopicDetailActivity.this.mRecyclerView.completeLoadNoMore(noMoreTips);
            }

            @Override
            public final void onFailure(Failure failure) {
                TopicDetailActivity.this.mRecyclerView.completeLoadMore(TopicDetailActivity.this.getApplicationContext
                        ().getString(R.string.common_tips_error));
                TopicDetailActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                if (TopicDetailActivity.this.mCardViewAdapter.isEmpty()) {
                    TopicDetailActivity.this.mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
                }
            }
        };
    }

    private void initVideoInfoView() {
        // The header video is made square-ish: full width and a height equal to the screen width,
        // with a 15 dp bottom margin. It loops, and a tap on play is only reported as a stat.
        mVideoInfoContainer = findViewById(R.id.video_info_container);
        mVideoWidget = (RocketVideoPlayWidget) findViewById(R.id.video_widget);
        mVideoWidget.setLoop(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenWidth());
        layoutParams.bottomMargin = DisplayUtil.dpToPx(15.0f);
        mVideoWidget.setLayoutParams(layoutParams);
        mVideoWidget.setCallback(new RocketVideoPlayWidget.CallBack() {
            @Override
            public final void onClickPlay() {
                StatReporter.reportWithSpmClick("101", "biu.topics.head.clip", TopicDetailActivity.this.mSpmFrom,
                        TopicDetailActivity.this.getStatParams());
            }
        });
    }

    private void initBillboardView() {
        // The three avatars are added from author3 down to author1, matching the reversed member
        // order in loadBillboard.
        mBillboardAvatar = new ArrayList();
        mBillboardAvatar.add((ImageView) findViewById(R.id.author3));
        mBillboardAvatar.add((ImageView) findViewById(R.id.author2));
        mBillboardAvatar.add((ImageView) findViewById(R.id.author1));
        mBillboardEmpty = (TextView) findViewById(R.id.billboard_empty);
        findViewById(R.id.billboard_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the billboard web page through the common_web route. The ranking URL comes
                // from the CMS config, falling back to ApiUrls.topicRankingPage when that is
                // empty. topic_id, title and the action bar style are appended to it, and it is
                // URL-encoded as router_refer_url. The stat is reported even without a topic id.
                if (!TextUtils.isEmpty(TopicDetailActivity.this.mTopicId)) {
                    String cmsUrl = TopicDetailActivity.this.getBillboardCmsUrl();
                    RocketsRouter.openUrlFrom("biu.topics.head.userlist", URLUtil.appendParam(URLUtil.appendParam
                            ("common_web?path=web_win", "router_refer_url", URLUtil.encode(URLUtil.appendParam(URLUtil
                                    .appendParam(URLUtil.appendParam(TextUtils.isEmpty(cmsUrl) ? ApiUrls
                                                    .topicRankingPage : cmsUrl, "topic_id",
                                            TopicDetailActivity.this.mTopicId), "title",
                                    TopicDetailActivity.this.mTopicTitle), "biu_actionbar_type",
                            "actionbar_style_left_back_right_share"))), "need_generate_params", "true"));
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("topic_id", TopicDetailActivity.this.mTopicId);
                StatReporter.reportWithSpmClick("105", "biu.topics.head.userlist", null, params);
            }
        });
    }

    @Override
    public RocketDefaultMultiStatusProvider createCustomStateViewProvider() {
        return new RocketDefaultMultiStatusProvider() {
            @Override
            public final View createStateView(Context context, int status) {
                View stateView = super.createStateView(context, status);
                stateView.setBackgroundResource(R.color.default_home_theme);
                return stateView;
            }
        };
    }

    private void initData() {
        // The topic id, title and source item id come from the "router_extra" bundle. When that
        // bundle is absent, all three stay null.
        Bundle bundleExtra = getIntent().getBundleExtra("router_extra");
        if (bundleExtra != null) {
            mTopicId = bundleExtra.getString("tid");
            mTopicTitle = bundleExtra.getString("title");
            mFromItemId = bundleExtra.getString("from_item_id");
        }
        // Without a topic id nothing is requested. The page stays on STATE_ERROR, and retrying from
        // it only reaches loadTopicDetailInfo's empty-id branch again.
        if (StringUtil.isEmpty(mTopicId)) {
            showStatus(STATE_ERROR);
        } else {
            // The title from the extras is shown at once and is replaced by the server title in
            // bindTopicInfo.
            mToolbarTitle.setText(mTopicTitle);
            mTopicName.setText(mTopicTitle);
            loadBillboard();
            loadTopicDetailInfo();
        }
    }

    private void loadBillboard() {
        BillboardRequestArgs.ItemParams itemParams = new BillboardRequestArgs.ItemParams();
        itemParams.id = mTopicId;
        // Requests the top three members for this topic.
        BillboardRequestArgs requestArgs = new BillboardRequestArgs((byte) 0);
        requestArgs.itemId = itemParams.id;
        requestArgs.size = 3;
        new BillboardRequest(requestArgs, this).execute(new ResponseListener() {
            @Override
            public final void onResponse(Object response) {
                BillboardResponseBean billboardResponseBean = (BillboardResponseBean) response;
                // A null body, null data, null members or an empty member list shows the empty
                // text and hides all three avatars.
                if (billboardResponseBean == null || billboardResponseBean.data == null || billboardResponseBean
                        .data.members == null || billboardResponseBean.data.members.size() <= 0) {
                    TopicDetailActivity.this.mBillboardEmpty.setVisibility(View.VISIBLE);
                    CollectionUtil.walkList(TopicDetailActivity.this.mBillboardAvatar, new CollectionUtil
                            .ListVisitor() {
                        @Override
                        public final void walk(Object item) {
                            ImageView imageView = (ImageView) item;
                            if (imageView != null) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    return;
                }
                // Members are shown in reverse order, padded with empty entries up to three avatars
                List members = new ArrayList();
                for (int size = billboardResponseBean.data.members.size() - 1; size >= 0; size--) {
                    members.add(billboardResponseBean.data.members.get(size));
                }
                while (members.size() < 3) {
                    members.add(new BillboardResponseBean.Data.Member());
                }
                // With members [A, B, C, D] the reversed list is [D, C, B, A], so only D, C and B
                // are shown, on author3, author2 and author1. With [A, B] it is [B, A, empty], so
                // author1 is hidden.
                for (int i = 0; i < 3; i++) {
                    BillboardResponseBean.Data.Member member = (BillboardResponseBean.Data.Member) members.get(i);
                    // Any exception while binding one avatar is ignored and the loop moves on to
                    // the next.
                    try {
                        ImageView imageView = (ImageView) TopicDetailActivity.this.mBillboardAvatar.get(i);
                        // Padding entries have no user_id, so their avatar slot is hidden.
                        if (member == null || TextUtils.isEmpty(member.user_id)) {
                            imageView.setVisibility(View.INVISIBLE);
                        } else {
                            ImageHelper.newRequest(member.avatarUrl).placeholder(TopicDetailActivity.this.getResources()
                                    .getDrawable(R.drawable.side_bar_avatar_default)).error(TopicDetailActivity.this
                                    .getResources().getDrawable(R.drawable.side_bar_avatar_default)).circle()
                                    .into(imageView, null);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
                TopicDetailActivity.this.mBillboardEmpty.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadTopicDetailInfo() {
        // STATE_LOADING is set before any cached data, and showStatus hides the header video and
        // the button for every status but STATE_CONTENT.
        showStatus(STATE_LOADING);
        if (this.mTopicDetailDataModel == null) {
            this.mTopicDetailDataModel = new TopicDetailLoader();
        }
        TopicDetailLoader topicDetailLoader = this.mTopicDetailDataModel;
        String topicId = this.mTopicId;
        boolean cacheValid = false;
        // A non-null result shows the content and binds it. A null result shows the failure page
        // only when nothing was bound before, so a failed refresh after cached or earlier data
        // keeps the page.
        LoadCallBack<TopicDetailInfo> callBack = new LoadCallBack<TopicDetailInfo>() {
            @Override
            public final void onLoadFinish(boolean isEnd, TopicDetailInfo topicDetailInfo) {
                if (topicDetailInfo != null) {
                    TopicDetailActivity.this.showStatus(STATE_CONTENT);
                    TopicDetailActivity.this.bindTopicInfo(topicDetailInfo);
                } else if (TopicDetailActivity.this.mTopicDetailInfo == null) {
                    TopicDetailActivity.this.showFail();
                }
            }
        };
        // An empty id goes straight to the callback with null, which leads to showFail when no
        // detail info exists yet.
        if (StringUtil.isEmpty(topicId)) {
            callBack.onLoadFinish(false, (TopicDetailInfo) null);
            return;
        }
        // Deliver a cached entry first, then refresh from the server
        if (topicDetailLoader.detailCache != null) {
            // A cached entry counts only if it has both an id and a title with text. Otherwise
            // only the network result is delivered.
            TopicDetailInfo topicDetailInfo = topicDetailLoader.detailCache.get(topicId);
            if (topicDetailInfo != null && StringUtil.hasText(topicDetailInfo.id) && StringUtil
                    .hasText(topicDetailInfo.title)) {
                cacheValid = true;
            }
            if (cacheValid) {
                callBack.onLoadFinish(false, topicDetailInfo);
            }
        }
        // The loader keeps the callback in a field, which onDestroy clears. A cached delivery
        // followed by the network one calls bindTopicInfo twice.
        topicDetailLoader.callback = callBack;
        GetRequest.Builder builder = new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext()));
        // Connect and read timeouts of 15 seconds each. Common params are added to the detail URL
        // first, then the topic id as itemId.
        builder.setConnectTimeout(15000);
        builder.setReadTimeout(15000);
        builder.setUrl(CommonParamsFacade.addCommonParams(ApiUrls.topicDetailUrl)).addQueryParam
                ("itemId", topicId).build().enqueue(new TopicDetailLoader.DetailResponseCallback(topicDetailLoader));
    }

    @Override
    public void showStatus(int status) {
        // The header video and the shoot button appear only for STATE_CONTENT and are hidden for
        // every other status.
        if (status == STATE_CONTENT) {
            mVideoInfoContainer.setVisibility(View.VISIBLE);
            mButtonFab.setVisibility(View.VISIBLE);
        } else {
            mVideoInfoContainer.setVisibility(View.GONE);
            mButtonFab.setVisibility(View.GONE);
        }
        super.showStatus(status);
    }

    private void bindTopicInfo(@NonNull TopicDetailInfo topicDetailInfo) {
        // The block runs only for the first bound result. Later deliveries, such as the network
        // result after a cached one, skip it and only update mTopicDetailInfo, the title, the
        // scroll watcher and the clip count.
        if (this.mTopicDetailInfo == null) {
            if (!CollectionUtil.isCollectionEmpty(topicDetailInfo.videos)) {
                VideoBean videoBean = topicDetailInfo.videos.get(0);
                if (videoBean != null) {
                    // The header video is used only when the first video has both a vid and an HD
                    // URL. The caption and challenge id are kept even when the video is hidden.
                    if (StringUtil.isNotEmpty(videoBean.getVid()) && StringUtil.isNotEmpty
                            (videoBean.getVideoHdUrl())) {
                        mVideoWidget.setVideoThumbUrl(videoBean.getThumbUrl());
                        mVideoId = videoBean.getVid();
                        mVideoExpire = videoBean.getExpire();
                        mVideoWidget.bindVideoBean(topicDetailInfo.id, topicDetailInfo.getRecoId(),
                                "TOPIC_DETAIL_MATERIAL", null, videoBean, true);
                        mVideoWidget.setVisibility(View.VISIBLE);
                        mVideoWidget.playVideoWithLoading();
                    } else {
                        mVideoWidget.setVisibility(View.GONE);
                    }
                    mCaption = videoBean.caption;
                    mChallengeItemId = videoBean.challengeItemId;
                } else {
                    mVideoWidget.setVisibility(View.GONE);
                }
            } else {
                mVideoWidget.setVisibility(View.GONE);
            }
            // With no header video, the list observer is registered now. Otherwise it is
            // registered when list data first arrives in bindViewModel.
            if (mAdapterDataObserver == null && mVideoWidget.getVisibility() == View.GONE) {
                registerAdapterDataObserver();
            }
            // Runs once, inside the first-time block, so the list data source is created and first
            // refreshed only after detail info exists.
            bindViewModel(topicDetailInfo.id);
            mToolbarTitle.setText(topicDetailInfo.title);
            mToolbarTitle.setVisibility(View.VISIBLE);
            mTopicName.setText(topicDetailInfo.title);
            ((TextView) findViewById(R.id.topic_desc)).setText(topicDetailInfo.content);
            if (topicDetailInfo.cpInfo != null) {
                ((TextView) findViewById(R.id.topic_author)).setText("@" + topicDetailInfo.cpInfo.getName());
            }
            // Sharing is enabled here because getShareEntity reads mTopicDetailInfo.
            mToolbarSetting.setEnabled(true);
            mToolbarSetting.setAlpha(1.0f);
        }
        this.mTopicDetailInfo = topicDetailInfo;
        if (this.mTopicDetailInfo != null) {
            this.mTopicTitle = topicDetailInfo.title;
            // The list's scroll watcher is enabled unless ugc_data.op_topic_type equals "1",
            // ignoring case. For example, null ugc_data or a type of "0" enables it.
            if (this.mTopicDetailInfo.ugc_data == null || !"1".equalsIgnoreCase(this.mTopicDetailInfo.ugc_data.op_topic_type)) {
                this.mRecyclerView.enableScrollerWatcher();
            }
        }
        ((TextView) findViewById(R.id.topic_clips_count)).setText(getString(R.string.clips_count, String.valueOf
                (topicDetailInfo.challengeCount)));
    }

    private void registerAdapterDataObserver() {
        // After a full change or an insert, asks the list to run its idle-scroll handling 200 ms
        // later, giving the new cards time to lay out. Removals and moves do not trigger it.
        // Callers guard with a null check, so it is registered at most once, and onDestroy
        // unregisters it.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                super.onChanged();
                if (TopicDetailActivity.this.mRecyclerView != null) {
                    TopicDetailActivity.this.mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            TopicDetailActivity.this.mRecyclerView.onListScrollStateChangeIdle();
                        }
                    }, 200);
                }
            }

            @Override
            public final void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (TopicDetailActivity.this.mRecyclerView != null) {
                    TopicDetailActivity.this.mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            TopicDetailActivity.this.mRecyclerView.onListScrollStateChangeIdle();
                        }
                    }, 200);
                }
            }
        };
        mCardViewAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    private void bindViewModel(String topicId) {
        // The data source comes from the shared manager for TOPIC_DETAILS and this topic. It is
        // wrapped in a UgcCardDataSource with a type matcher and an interceptor from the view
        // model, and the view model listens to its states.
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), TopicVideoViewModel.class);
        TopicVideoViewModel topicVideoViewModel = mViewModel;
        ICardDataSource source = CardDataSourceManager.getInstance().obtainDataSource(CardDataSourceType.TOPIC_DETAILS,
                topicId, true);
        CardTypeMatcher matcher = new CardTypeMatcher();
        matcher.registerType(622, 0, 4);
        matcher.addInterceptor(new TopicVideoViewModel.IncompleteVideoCardInterceptor(topicVideoViewModel));
        topicVideoViewModel.dataSource = new UgcCardDataSource(CardDataSourceType.TOPIC_DETAILS, topicId, source, matcher);
        topicVideoViewModel.dataSource.addOnStateListener(topicVideoViewModel);
        if (topicVideoViewModel.dataSource != null && (topicVideoViewModel.dataSource instanceof UgcCardDataSource)) {
            ((UgcCardDataSource) topicVideoViewModel.dataSource).publishListener = this;
        }
        mViewModel.getLiveData().observe(this, new Observer() {
            @Override
            public final void onChanged(@Nullable Object obj) {
                // An empty list switches to the empty layer without touching the adapter.
                // Otherwise the content layer is shown, the list is submitted and the footer text
                // is cleared. The adapter observer is registered here when bindTopicInfo did not
                // register it because a header video was shown.
                List<CardEntity> list = (List) obj;
                TopicDetailActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                if (CollectionUtil.isCollectionEmpty(list)) {
                    TopicDetailActivity.this.mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                    return;
                }
                TopicDetailActivity.this.mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
                TopicDetailActivity.this.mCardViewAdapter.submitList(list);
                TopicDetailActivity.this.mRecyclerView.completeLoadMore("");
                if (TopicDetailActivity.this.mAdapterDataObserver == null) {
                    TopicDetailActivity.this.registerAdapterDataObserver();
                }
            }
        });
        this.mViewModel.setResetListener(new BaseViewModel.IDataResetListener() {
            @Override
            public final void onDataReset() {
                // A data reset in the view model triggers a refresh, posted through ThreadUtil so
                // that the refresh does not run inside the reset call itself.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public final void run() {
                        TopicDetailActivity.this.mSwipeRefreshLayout.autoSwipeToRefresh();
                    }
                });
            }
        });
        // Starts the first list load through the onRefresh listener, which now finds mViewModel
        // set.
        this.mSwipeRefreshLayout.autoSwipeToRefresh();
    }

    private void initListener() {
        // Both toolbar icons go to onClick, which tells them apart by view and id.
        mToolbarBack.setOnClickListener(this);
        mToolbarSetting.setOnClickListener(this);
    }

    @Override
    public void onDelete(CardEntity cardEntity) {
        if (cardEntity != null) {
            RocketConfirmDialog rocketConfirmDialog = new RocketConfirmDialog(this);
            rocketConfirmDialog.setTitle(getResources().getString(R.string.video_page_delete_video_dialog_title));
            rocketConfirmDialog.setLeftButtonText(getResources().getString(R.string.more_panel_item_delete));
            rocketConfirmDialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                @Override
                public final void onClickRight(RocketConfirmDialog rocketConfirmDialog) {
                    rocketConfirmDialog.dismiss();
                }

                @Override
                public final void onClickLeft(RocketConfirmDialog rocketConfirmDialog) {
                    // The loading dialog cannot be dismissed by the user, so it stays until the
                    // delete observer reports success or failure.
                    final LoadingDialog loadingDialog = new LoadingDialog(TopicDetailActivity.this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    TopicVideoViewModel topicVideoViewModel = TopicDetailActivity.this.mViewModel;
                    AsyObserverAdapter<Map<String, Boolean>> deleteObserver = new AsyObserverAdapter<Map<String, Boolean>>() {
                        @Override
                        public final void onSuccess(Map<String, Boolean> result) {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public final void onFailure(Failure failure) {
                            // Failure code 400006 shows the re-login dialog, with an spm built by
                            // replacing the last segment of this page's spm with "more.delete".
                            // Every other failure shows a connection toast.
                            if (failure != null && failure.code == 400006) {
                                LoginRetryHelper.showReloginDialog(StatReporter.replaceLastSegment(TopicDetailActivity
                                        .this.getCurrentSpm(), "more.delete"), TopicDetailActivity.this);
                            } else {
                                ToastDispatcher.showShort(AppGlobals.getContext(), TopicDetailActivity.this.getResources
                                        ().getString(R.string.video_page_conection_failed));
                            }
                            loadingDialog.dismiss();
                        }
                    };
                    CardEntity entity = cardEntity;
                    AssertUtil.check(AssertUtil.isOnMainThread(), null);
                    // The view model's DeleteResultObserver receives the delete result and
                    // forwards it to deleteObserver. The confirm dialog closes as soon as the
                    // delete starts, while the loading dialog stays up.
                    TopicVideoViewModel.DeleteResultObserver deleteCallback = new TopicVideoViewModel.DeleteResultObserver(topicVideoViewModel, deleteObserver);
                    CardDeleteManager.InstanceHolder.getInstance().deleteCards(deleteCallback, entity);
                    rocketConfirmDialog.dismiss();
                }
            };
            rocketConfirmDialog.show();
        }
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // This page subscribes to no module events.
        return new Class[0];
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated clicks are dropped, and only the two toolbar icons are handled. Share
        // opens only after detail info exists, because getShareEntity dereferences it.
        if (!ClickThrottle.isRapidClick() && (view == mToolbarBack || view == mToolbarSetting)) {
            int id = view.getId();
            if (id == R.id.toolbar_back) {
                onBackPressed();
            } else if (id == R.id.toolbar_icon_right && mTopicDetailInfo != null) {
                ShareDialogLauncher.showShareDialog(this, getShareEntity());
            }
        }
    }

    /**
     * One entry of the CMS "outside_url_set" JSON list, pairing a key with a URL. Used only by
     * getBillboardCmsUrl.
     */
    private static class UrlItem implements INoneProguard {
        String key;
        String url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video client's current player when the page returns to the foreground.
        VideoClientManager.getInstance().resumeCurrent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the current player on every pause. When the activity is finishing, the player is
        // also dismissed and completed UGC tasks are removed.
        VideoClientManager.getInstance().hideCurrent();
        if (isFinishing()) {
            VideoClientManager.getInstance().dismissCurrent();
            UgcTaskManager.getInstance().removeCompletedTasks();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoWidget != null) {
            // Stops the header video when the page is no longer visible. onDestroy releases it
            // later.
            mVideoWidget.stopVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the activity's callback from the loader, releases the header widget,
        // unregisters the adapter observer if it was registered, and clears the image memory
        // cache.
        if (this.mTopicDetailDataModel != null) {
            this.mTopicDetailDataModel.callback = null;
        }
        if (mVideoWidget != null) {
            mVideoWidget.release();
        }
        if (mAdapterDataObserver != null && mCardViewAdapter != null) {
            mCardViewAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        ImageHelper.clearMemory();
    }

    @Override
    public RocketDefaultMultiStatusProvider.ClickListener getStateViewClickListener() {
        return new RocketDefaultMultiStatusProvider.ClickListener() {
            @Override
            public final void onButtonClick(int status) {
                // These are the two failure statuses from showFail. Retrying reloads both the
                // billboard and the topic info.
                if (status == STATE_ERROR || status == STATE_NO_NETWORK) {
                    TopicDetailActivity.this.loadBillboard();
                    TopicDetailActivity.this.loadTopicDetailInfo();
                }
            }
        };
    }

    private ShareEntity getShareEntity() {
        // Must be called only when mTopicDetailInfo is non-null. onClick checks this before
        // opening the share dialog.
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.title = this.mTopicDetailInfo.title;
        shareEntity.id = this.mTopicDetailInfo.id;
        shareEntity.content = this.mTopicDetailInfo.content;
        shareEntity.type = "topic";
        shareEntity.spm = getCurrentSpm();
        return shareEntity;
    }

    /**
     * Click-stat parameters holding only the topic id, which is null when no id came with the
     * extras.
     */
    public HashMap getStatParams() {
        HashMap params = new HashMap();
        params.put("topic_id", this.mTopicId);
        return params;
    }

    @Override
    public void onPublished() {
        // Scrolls the list to the top 600 ms after a post is published, unless the page is
        // finishing, so the list has time to show the new card first.
        this.mRecyclerView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!TopicDetailActivity.this.isFinishing()) {
                    TopicDetailActivity.this.mRecyclerView.smoothScrollToPosition(0);
                }
            }
        }, 600);
    }

    private String getBillboardCmsUrl() {
        // Returns the URL of the first CMS entry whose key equals "topic_author_billboard",
        // ignoring case, and whose URL is non-empty. For example,
        // [{key:"other",url:"x"},{key:"TOPIC_AUTHOR_BILLBOARD",url:"y"}] gives "y". Empty config,
        // a parse error or no match returns null, and the caller then falls back to the default
        // ranking page.
        String result = CmsRemoteConfig.getInstance().getResult("outside_url_set").getValue("data");
        if (!TextUtils.isEmpty(result)) {
            try {
                List<UrlItem> urlItems = JsonUtils.fromJsonList(result, UrlItem.class);
                if (urlItems != null && urlItems.size() > 0) {
                    for (UrlItem urlItem : urlItems) {
                        if (!(urlItem == null || TextUtils.isEmpty(urlItem.key) || TextUtils.isEmpty(urlItem.url) || !"topic_author_billboard".equalsIgnoreCase(urlItem.key))) {
                            return urlItem.url;
                        }
                    }
                    return null;
                }
                return null;
            } catch (Throwable th) {
                return null;
            }
        } else {
            return null;
        }
    }
}
