/*
 * Shows one user's profile page: a header with avatar, blurred backdrop, name, counters and a
 * follow button, above a three-column grid of that user's cards. onCreate sets the window mode,
 * builds the views, wires the listeners, then queryUserProfileData reads the router extras, draws
 * what they already hold and asks the profile repository to load. Every profile that arrives
 * passes through updateUserInfo, which binds MeViewModel the first time a user id is seen. The
 * view model's live data fills the adapter, while swipe refresh (Aspect.PRE) and load-more
 * (Aspect.NEXT) requests report their end through the shared mLoadMoreObserver. mIsHost, set when
 * the id matches the logged-in account, switches repository source, follow button, empty-list text
 * and stat state.
 */
package com.elrinix.biubiu.features.me;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.menu.ShareDialogLauncher;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.CardViewFactory;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.InvalidVerCardView;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatus;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.me.edit.EditProfileActivity;
import com.elrinix.biubiu.features.me.helper.ProfileNavigator;
import com.elrinix.biubiu.features.post.view.ThrottledClickListener;
import com.elrinix.biubiu.features.profile.IFollowButtonOnClickListener;
import com.elrinix.biubiu.features.profile.follow.FollowButton;
import com.elrinix.biubiu.features.videopage.view.PersonalPageMenuDialog;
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
import com.elrinix.biubiu.me.UserProfileEntity;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心页。
 */
@RouteHostNode(host = "user")
public class MeActivity extends RocketMultiStatusActivity implements View.OnClickListener,
        IFollowButtonOnClickListener {
    /**
     * Keys read from the Bundle stored under "router_extra" in the launching intent. USER_ID is
     * required, because the page finishes without it; the other keys may be absent.
     */
    public static final String USER_ID = "uid";
    public static final String USER_NAME = "name";
    public static final String USER_AVATAR = "avatar_url";
    public static final String ITEM_ID = "item_id";
    public static final String TOPIC_ID = "topic_id";
    /**
     * onActivityResult applies edited avatar and name only for results that carry this request
     * code.
     */
    private static final int REQUEST_CODE_EDIT_PROFILE = 100;

    /**
     * Set in onCreate before initView runs, because initView reads it to decide whether to reserve
     * status-bar height in the header and toolbar.
     */
    private boolean mIsFullScreen;

    private String mUserId;
    private String mItemId;
    private String mTopicId;
    /**
     * Decides which repository instance is observed, whether the follow button can show, which
     * empty-list tip is used, and the "state" stat value ("admin" or "guest").
     */
    private boolean mIsHost = false;
    private Toolbar mToolbar;
    private View mToolbarBackground;
    private ImageView mToolbarBack;
    private ImageView mToolbarSetting;
    private ImageView mShareView;
    private AppBarLayout mAppBarLayout;
    private ActionBar mActionbar;
    private TextView mToolbarTitle;
    private ConstraintLayout mInfoLayout;
    private TextView mTvName;
    private FollowButton mBtnFollow;
    private ImageView mIvAvatar;
    private LinearLayout mPlayLayout;
    private LinearLayout mExcellentLayout;
    private LinearLayout mBiuMojiLayout;
    private LinearLayout mFollowingLayout;
    private LinearLayout mFollowerLayout;
    private TextView mTvFollowingNum;
    private TextView mTvFollowersNum;
    private TextView mTvMoji;
    private TextView mTvExcellent;
    private TextView mTvPlay;

    private ImageView mTopPanelBgContainer;
    private ImageView mIvAvatarBlur;

    private RocketSwipeRefreshLayout mSwipeRefreshLayout;
    private AutoLoadMoreRecycleView mRecyclerView;
    private CardViewAdapter mCardViewAdapter;
    /**
     * Latest entity given to updateUserInfo. It stays null only when queryUserProfileData returned
     * early; while null, onClick ignores every view except back and menu.
     */
    private UserProfileEntity mUserProfileEntity;
    /**
     * Kept apart from the entity so follow and unfollow clicks can adjust the displayed count
     * locally. It is reset to the server value on every profile update.
     */
    private long mFollowerNum = 0;
    private int[] mMenuItemIds;
    /**
     * Created by bindViewModel, so it is null until the first profile is rendered; the refresh and
     * load-more handlers check for that.
     */
    private MeViewModel mViewModel;

    private UserProfileRepository mUserProfileRepository;
    /**
     * One observer serves both PRE and NEXT requests. It is assigned at the end of
     * initRecycleView, before bindViewModel can trigger the first request.
     */
    private AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If DisplayUtil.isOreMr1OrLater() is false, the window goes fullscreen and mIsFullScreen
        // records it. Otherwise the status bar is made transparent and content draws beneath it.
        if (!DisplayUtil.isOreMr1OrLater()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mIsFullScreen = true;
        } else {
            // 5.0+状态栏透明化
            setTranslucentStatus();
        }
        // The layout must exist before initView looks up views. queryUserProfileData runs last
        // because it writes into views such as mBtnFollow and mTvName that initView assigns.
        setContentView(R.layout.activity_me);
        initView();
        initListener();
        queryUserProfileData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks ImageHelper to clear its memory once the page is torn down.
        ImageHelper.clearMemory();
    }

    @Override
    public String getCurrentSpm() {
        return "biu.me.0.0";
    }

    @Override
    protected String getEvct() {
        return "105";
    }

    /**
     * Values can be null if the extras lack them. The same map is also sent as parameters with the
     * share click stat in onClick.
     */
    @Override
    protected Map<String, String> getPvStatParam() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", mUserId);
        map.put("item_id", mItemId);
        map.put("topic_id", mTopicId);
        map.put("state", mIsHost ? "admin" : "guest");
        return map;
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private void queryUserProfileData() {
        // getBundleExtra is dereferenced directly, so the intent must carry a "router_extra"
        // bundle. All three ids come from that same bundle.
        mUserId = getIntent().getBundleExtra("router_extra").getString(USER_ID);
        mItemId = getIntent().getBundleExtra("router_extra").getString(ITEM_ID);
        mTopicId = getIntent().getBundleExtra("router_extra").getString(TOPIC_ID);
        // Finishing here returns before any observer is registered or load started, so the page
        // never binds a view model for an empty id.
        if (TextUtils.isEmpty(mUserId)) {
            finish();
            return;
        }

        mIsHost = StringUtil.isEqual(mUserId, AccountManager.getInstance().getAccountId());

        if (mIsHost) {
            mBtnFollow.setVisibility(View.GONE);
        }

        // 先设置已知数据
        String name = getIntent().getBundleExtra("router_extra").getString(USER_NAME);
        String avatar = getIntent().getBundleExtra("router_extra").getString(USER_AVATAR);
        mTvName.setText(name);
        mToolbarTitle.setText(name);
        // The tag set here is what updateUserInfo compares against. The blurred backdrop is
        // requested from the same URL in the same step.
        if (!TextUtils.isEmpty(avatar)) {
            mIvAvatar.setTag(R.id.tag_url, avatar);
            ImageHelper.newRequest(avatar)
                    .placeholder(getResources().getDrawable(R.drawable.side_bar_avatar_default))
                    .error(getResources().getDrawable(R.drawable.side_bar_avatar_default)).circle()
                    .into(mIvAvatar, null);
            ImageHelper.newRequest(avatar).blur().into(mIvAvatarBlur, null);
        }

        // 观察Repository
        mUserProfileRepository = mIsHost ? AccountProfileManager.getInstance().repository
                : new UserProfileRepository();

        // Bound to this activity's lifecycle. A null entity hides the header pieces and shows an
        // error or no-network status, whose button retries through getStateViewClickListener.
        mUserProfileRepository.profileLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object entity) {
                UserProfileEntity profileEntity = (UserProfileEntity) entity;
                if (profileEntity != null) {
                    // 显示个人中心
                    mInfoLayout.setVisibility(View.VISIBLE);
                    mTopPanelBgContainer.setVisibility(View.VISIBLE);
                    mIvAvatarBlur.setVisibility(View.VISIBLE);
                    // Read before showStatus(STATE_CONTENT) below, or it would always be false.
                    // After a retry sets STATE_LOADING, the next profile sees another status and
                    // triggers one refresh of the card list.
                    boolean isFromLoading = getViewStatus() != STATE_CONTENT;
                    showStatus(STATE_CONTENT);
                    updateUserInfo(profileEntity);
                    if (isFromLoading) {
                        // autoSwipeToRefresh leads to onRefresh, which requests a fresh PRE page
                        // from the view model's data source.
                        mSwipeRefreshLayout.autoSwipeToRefresh();
                    }
                } else {
                    mInfoLayout.setVisibility(View.GONE);
                    mTopPanelBgContainer.setVisibility(View.GONE);
                    mIvAvatarBlur.setVisibility(View.GONE);
                    showFail();
                }
            }
        });

        // 显示已知数据
        UserProfileEntity lastEntity = new UserProfileEntity();
        // Builds a placeholder entity from the extras and renders it at once. Because
        // mUserProfileEntity is still null, that render also binds the view model for mUserId, so
        // the card list starts loading before the full profile arrives.
        lastEntity.nickname = name;
        lastEntity.avatar_url = avatar;
        lastEntity.user_id = mUserId;
        // Setting STATE_CONTENT here means the first repository profile finds STATE_CONTENT and
        // does not refresh the list a second time. Example: the placeholder binds and refreshes
        // once, then the profile arrives and only the header updates.
        showStatus(STATE_CONTENT);
        updateUserInfo(lastEntity);

        // 加载Repository
        mUserProfileRepository.loadProfile(mUserId, null);
    }

    /**
     * Overwrites every header field from the given entity. Counters go through CountFormatter, and
     * the name goes to both the header and the collapsed toolbar title.
     */
    private void updateUserInfo(UserProfileEntity profileEntity) {
        // True when no entity has been shown yet or the user_id changed. Example: placeholder with
        // id "a" gives true because no entity exists yet; a repository entity with id "a" then
        // gives false, so bindViewModel is not called again.
        boolean isDifferentUser = !(mUserProfileEntity != null && StringUtil.isEqual(
                mUserProfileEntity.user_id, profileEntity.user_id));
        mUserProfileEntity = profileEntity;
        // Any local adjustment from follow clicks is replaced here by the server's followers
        // count.
        mFollowerNum = profileEntity.followers;
        mTvName.setText(profileEntity.nickname);
        mToolbarTitle.setText(profileEntity.nickname);
        mTvFollowersNum.setText(CountFormatter.format(profileEntity.followers));
        mTvFollowingNum.setText(CountFormatter.format(profileEntity.following));
        mTvPlay.setText(CountFormatter.format(profileEntity.view_count));
        // A zero count hides the whole excellent block. Any other value is formatted into the
        // me_excellent_hint string.
        if (profileEntity.op_excellent_count == 0) {
            mExcellentLayout.setVisibility(View.GONE);
        } else {
            mExcellentLayout.setVisibility(View.VISIBLE);
            String highlyScoreTip = getResources().getString(R.string.me_excellent_hint,
                    CountFormatter.format(profileEntity.op_excellent_count));
            mTvExcellent.setText(highlyScoreTip);
        }
        mTvMoji.setText(CountFormatter.format(profileEntity.biumoji_count));
        // The tag holds the last requested avatar URL. Both the avatar and the blur request run
        // only when the new URL differs from it. A URL already tagged from the router extras is
        // therefore not requested again here; its blur was requested along with it.
        String lastAvatarUrl = (String) mIvAvatar.getTag(R.id.tag_url);
        if (!StringUtil.isEqual(profileEntity.avatar_url, lastAvatarUrl)) {
            mIvAvatar.setTag(R.id.tag_url, profileEntity.avatar_url);
            ImageHelper.newRequest(profileEntity.avatar_url)
                    .error(getResources().getDrawable(R.drawable.side_bar_avatar_default))
                    .placeholder(getResources().getDrawable(R.drawable.side_bar_avatar_default)).circle()
                    .into(mIvAvatar, null);
        }
        // 模糊背景
        if (StringUtil.isNotEmpty(profileEntity.avatar_url)
                && !StringUtil.isEqual(profileEntity.avatar_url, lastAvatarUrl)) {
            // Unlike the avatar request, the blur also needs a non-empty URL. An empty new URL
            // still updates the tag and the circular avatar, while the blur view keeps its
            // previous image.
            ImageHelper.newRequest(profileEntity.avatar_url).blur().into(mIvAvatarBlur, null);
        }

        // Binding only on a change of user keeps repeated updates for the same user from
        // registering more observers or triggering more refreshes.
        if (isDifferentUser) {
            bindViewModel(profileEntity.user_id);
        }

        if (!mIsHost) {
            // The followed state is shown only when someone is logged in, so logged-out visitors
            // always see the unfollowed button.
            mBtnFollow.setFollowed(
                    profileEntity.user_id,
                    profileEntity.followed && AccountManager.getInstance().isLogined()
            );
            mBtnFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the failure status from current connectivity. Both statuses it sets are the ones the
     * retry button acts on.
     */
    private void showFail() {
        if (NetworkUtil.isConnected()) {
            showStatus(STATE_ERROR);
        } else {
            showStatus(STATE_NO_NETWORK);
        }
    }

    /**
     * On API 21 and later it clears the translucent flag, lets the layout extend under the status
     * bar and paints that bar transparent. On 19 and 20 it falls back to the translucent-status
     * flag. Older builds are left unchanged.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The toolbar's custom view must be installed before its children (back, menu, share, title,
     * background) can be looked up. The status-bar padding at the end depends on mIsFullScreen,
     * set earlier in onCreate.
     */
    private void initView() {
        mTopPanelBgContainer = (ImageView) findViewById(R.id.top_panel_bg_cover);

        mIvAvatarBlur = (ImageView) findViewById(R.id.iv_avatar_blur);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mActionbar = getSupportActionBar();
        // 去掉toolbar的阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionbar.setElevation(0f);
        }
        mActionbar.setDisplayShowTitleEnabled(false);
        mActionbar.setDisplayShowCustomEnabled(true);
        // Inflated without a parent, so explicit MATCH_PARENT layout params are supplied when it
        // is set as the custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.toolbar_layout, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        mActionbar.setCustomView(view, layoutParams);
        mActionbar.getCustomView().setBackgroundColor(
                getResources().getColor(R.color.lf_color_translucent));

        mToolbarBack = (ImageView) mActionbar.getCustomView().findViewById(R.id.toolbar_back);
        mToolbarBack.setColorFilter(getResources().getColor(R.color.constant_gray));

        mToolbarSetting = (ImageView) mActionbar.getCustomView().findViewById(R.id.toolbar_icon_right);
        mToolbarSetting.setImageResource(R.drawable.menu);
        mToolbarSetting.setColorFilter(getResources().getColor(R.color.constant_gray));

        mShareView = (ImageView) mActionbar.getCustomView().findViewById(R.id.toolbar_icon_right_2);
        // The share icon is looked up in the inflated toolbar layout and is only set up when that
        // view is found. initListener and onClick use the same null check.
        if (mShareView != null) {
            mShareView.setImageResource(R.drawable.share_default);
            mShareView.setColorFilter(getResources().getColor(R.color.default_black));
            mShareView.setVisibility(View.VISIBLE);
        }

        mToolbarTitle = (TextView) mActionbar.getCustomView().findViewById(R.id.toolbar_title);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.constant_gray));
        mToolbarTitle.setAlpha(0f);

        mToolbarBackground = mActionbar.getCustomView().findViewById(R.id.background);
        mToolbarBackground.setBackgroundColor(getResources().getColor(R.color.default_home_theme));
        mToolbarBackground.setAlpha(0f);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The collapse fraction runs from 0 (expanded) to 1 (fully collapsed). Example
                // with a range of 300: an offset of -120 gives 0.4, so both are hidden. An offset
                // of -210 gives 0.7, so the title is 0.7 and the background 0.3. An offset of -270
                // gives 0.9, so both are 0.9.
                float alpha = Math.abs(((float) verticalOffset) / appBarLayout.getTotalScrollRange());
                if (alpha <= 0.5f) {
                    mToolbarTitle.setAlpha(0f);
                    mToolbarBackground.setAlpha(0f);
                } else if (alpha > 0.8f) {
                    mToolbarBackground.setAlpha(alpha);
                    mToolbarTitle.setAlpha(alpha);
                } else {
                    mToolbarTitle.setAlpha(alpha);
                    mToolbarBackground.setAlpha(alpha - 0.4f);
                }
            }
        });

        mInfoLayout = (ConstraintLayout) findViewById(R.id.info_layout);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mBtnFollow = (FollowButton) findViewById(R.id.btn_follow);
        mBtnFollow.setFollowType(null);

        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mIvAvatar.setImageResource(R.drawable.side_bar_avatar_default);

        mPlayLayout = (LinearLayout) findViewById(R.id.play_layout);
        mExcellentLayout = (LinearLayout) findViewById(R.id.excellent_layout);
        mBiuMojiLayout = (LinearLayout) findViewById(R.id.moji_layout);
        mFollowingLayout = (LinearLayout) findViewById(R.id.following_layout);
        mFollowerLayout = (LinearLayout) findViewById(R.id.follower_layout);
        mTvFollowingNum = (TextView) findViewById(R.id.tv_following_num);
        mTvFollowersNum = (TextView) findViewById(R.id.tv_followers_num);
        mTvMoji = (TextView) findViewById(R.id.tv_moji);
        mExcellentLayout = (LinearLayout) findViewById(R.id.excellent_layout);
        mTvExcellent = (TextView) findViewById(R.id.tv_excellent);
        mTvPlay = (TextView) findViewById(R.id.tv_play);

        mSwipeRefreshLayout = (RocketSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is off. Refreshes start only from autoSwipeToRefresh calls: the error
        // layer tap, bindViewModel, the reset listener and a profile that arrives after a retry.
        mSwipeRefreshLayout.setEnablePullToRefresh(false);
        mSwipeRefreshLayout.setOnLayerClickListener(new MultiLayerSwipeRefreshLayout.OnLayerViewClickListener() {
            @Override
            public void onLayerViewClick(int id) {
                // 点击错误页面，下拉刷新
                if (id == R.id.common_layer_id_error) {
                    mSwipeRefreshLayout.autoSwipeToRefresh();
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Before any profile has bound a view model there is nothing to load, so the
                // spinner is stopped straight away.
                if (mViewModel != null) {
                    AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                    // Requests the first page. Completion goes to mLoadMoreObserver wrapped with
                    // this activity; the cards themselves arrive through the view model's live
                    // data observed in bindViewModel.
                    mViewModel.dataSource.loadData(Aspect.PRE, new LifecycleBoundAsyObserver(MeActivity.this,
                            mLoadMoreObserver));

                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        initRecycleView();

        // 非全屏时为状态栏预留高度
        int statusBarHeight = 0;
        if (!mIsFullScreen) {
            statusBarHeight = DisplayUtil.getStatusBarHeight();
        }
        // In fullscreen mode statusBarHeight stays 0, so the backgrounds keep their size and the
        // info layout's top margin grows only by the toolbar height.
        mTopPanelBgContainer.getLayoutParams().height += statusBarHeight;
        mIvAvatarBlur.getLayoutParams().height += statusBarHeight;
        ViewGroup.LayoutParams layoutParams2 = mInfoLayout.getLayoutParams();
        if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams2).topMargin += getResources()
                    .getDimensionPixelSize(R.dimen.toolbar_height) + statusBarHeight;
        }
        if (!mIsFullScreen) {
            // Outside fullscreen, the toolbar and its custom view are made tall enough to include
            // the status bar that the content now draws under.
            mToolbar.getLayoutParams().height += statusBarHeight;
            mActionbar.getCustomView().getLayoutParams().height = statusBarHeight
                    + getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        }
    }

    private void initRecycleView() {
        mRecyclerView = (AutoLoadMoreRecycleView) mSwipeRefreshLayout
                .findViewById(R.id.common_layer_id_content);
        // Three columns. Items whose view type is -1000 span all three; every other item takes one
        // cell. Example: a -1000 item followed by four cards gives one full row, then rows of 3
        // and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getApplicationContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return mRecyclerView.getAdapter().getItemViewType(i) == -1000 ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // 卡片间距
        int smallPadding = DisplayUtil.dpToPx(2);
        int largePadding = DisplayUtil.dpToPx(3);
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(smallPadding, largePadding,
                smallPadding, largePadding));
        mRecyclerView.setLoadMoreTextColor(getResources().getColor(R.color.constant_gray80));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Every card this factory creates gets the spm prefix "biu.me.list.list_" before use.
        CardViewFactory cardViewFactory = new CardViewFactory() {
            @Override
            protected void initCardView(ICardView cardView) {
                cardView.setSpmPrefix("biu.me.list.list_");

            }
        };
        cardViewFactory.registerCardView(3, PersonalVideoCard.class);
        cardViewFactory.registerCardView(-100, InvalidVerCardView.class);

        mCardViewAdapter = new CardViewAdapter(cardViewFactory);
        mRecyclerView.setAdapter(mCardViewAdapter);
        // Asks for the next page. It does nothing until a view model is bound, and it shares the
        // completion observer with refresh.
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mViewModel != null) {
                    AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                    mViewModel.dataSource.loadData(Aspect.NEXT, new LifecycleBoundAsyObserver(
                            MeActivity.this, mLoadMoreObserver));
                }
            }
        });

        // Handles only completion state. The adapter is filled solely by the live-data observer in
        // bindViewModel. On success, an empty adapter switches to the empty layer with host or
        // guest text, and an empty result shows the "no more" footer. On failure, the error layer
        // replaces the list only when no cards are shown, so a failed next page keeps the cards
        // already loaded.
        mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {
            @Override
            public void onSuccess(List<CardEntity> result) {
                mSwipeRefreshLayout.setRefreshing(false);

                // 无数据时展示空View，区分本人和非本人展示不一样的提示
                if (mCardViewAdapter.isEmpty()) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                    View emptyView = mSwipeRefreshLayout.getLayerView(R.id.common_layer_id_empty);
                    if (emptyView instanceof ViewGroup) {
                        View noDataTipsView = emptyView.findViewById(R.id.no_data_tips);
                        if (noDataTipsView instanceof TextView) {
                            ((TextView) noDataTipsView)
                                    .setText(mIsHost ? R.string.biu_activity_me_host_empty_tips
                                            : R.string.biu_activity_me_guest_empty_tips);
                        }
                    }
                }

                String loadTip = CollectionUtil.isCollectionEmpty(result) ? getResources()
                        .getString(R.string.common_tips_no_more) : "";
                mRecyclerView.completeLoadNoMore(loadTip);
            }

            @Override
            public void onFailure(Failure failure) {
                mRecyclerView.completeLoadMore(getApplicationContext().getString(
                        R.string.common_tips_error));
                mSwipeRefreshLayout.setRefreshing(false);
                if (mCardViewAdapter.isEmpty()) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
                }
            }
        };
    }

    /**
     * The view model is fetched through getViewModel with NewInstanceFactory and pointed at the
     * given user. The observer registered here is the only place the adapter receives its list.
     */
    private void bindViewModel(String userId) {
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), MeViewModel.class);
        mViewModel.switchUser(userId);

        // Observe the pre-load results.
        mViewModel.getLiveData()
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object object) {
                        List<CardEntity> result = (List<CardEntity>) object;
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A null or empty list switches to the empty layer. Otherwise the content
                        // layer shows, the list is submitted and the load-more footer is reset
                        // with an empty tip.
                        if (CollectionUtil.isCollectionEmpty(result)) {
                            // 切换到空视图
                            mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                        } else {
                            // 切换到正常内容视图,更新adapter数据并刷新视图
                            mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
                            mCardViewAdapter.submitList(result);
                            mRecyclerView.completeLoadMore("");
                        }
                    }
                });

        // Refresh when the data is reset.
        mViewModel.setResetListener(new BaseViewModel.IDataResetListener() {
            @Override
            public void onDataReset() {
                // The refresh is posted through ThreadUtil rather than run inline. The onRefresh
                // it leads to asserts that it runs on the main thread.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.autoSwipeToRefresh();
                    }
                });
            }
        });

        // Auto refresh the data.
        mSwipeRefreshLayout.autoSwipeToRefresh();
    }

    /**
     * Share and the counter blocks use ThrottledClickListener. onClick also drops rapid clicks
     * through ClickThrottle for every view, including those registered directly.
     */
    private void initListener() {
        mTvName.setOnClickListener(this);
        mToolbarBack.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);

        mToolbarSetting.setOnClickListener(this);
        mIvAvatar.setOnClickListener(this);
        if (mShareView != null) {
            mShareView.setOnClickListener(new ThrottledClickListener(this));
        }
        mExcellentLayout.setOnClickListener(new ThrottledClickListener(this));
        mBiuMojiLayout.setOnClickListener(new ThrottledClickListener(this));
        mPlayLayout.setOnClickListener(new ThrottledClickListener(this));
        mFollowingLayout.setOnClickListener(new ThrottledClickListener(this));
        mFollowerLayout.setOnClickListener(new ThrottledClickListener(this));
    }

    /**
     * Returns an empty array, so this page subscribes to no module events.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[]{
        };
    }

    @Override
    public void onClick(View view) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        // Back and the menu stay usable without a profile. Every other view needs
        // mUserProfileEntity, since several branches below dereference it.
        if (mUserProfileEntity == null && (view != mToolbarBack && view != mToolbarSetting)) {
            return;
        }
        // Dispatch is by view id, except share, which is matched by reference to mShareView.
        int i = view.getId();
        if (i == R.id.toolbar_back) {
            onBackPressed();

        } else if (i == R.id.toolbar_icon_right) {
            PersonalPageMenuDialog.PageInfo pageInfo = new PersonalPageMenuDialog.PageInfo();
            pageInfo.userId = mUserId;
            PersonalPageMenuDialog personalPageMenuDialog = new PersonalPageMenuDialog(this, pageInfo);
            personalPageMenuDialog.actionCallback = new PersonalPageMenuDialog.IMenuActionCallback() {
                @Override
                public void onAction(int action) {
                    // Action 0 opens profile editing. Action 1 opens "homepage" with tab_id=1 and
                    // closeDrawaer=true appended as query parameters.
                    if (action == 0) {
                        gotoEditProfileActivity("biu.me.more.profile");
                    } else if (action == 1) {
                        RocketsRouter.openUrlFrom("biu.me.more.home",
                                URLUtil.addParam(URLUtil.addParam("homepage", "tab_id", "1"),
                                        "closeDrawaer", "true"));
                    }
                }
            };
            personalPageMenuDialog.show();

        } else if (i == R.id.iv_avatar || i == R.id.tv_name) {
            // Only the page owner can open editing from the avatar or name; for guests these taps
            // do nothing.
            if (mIsHost && mUserProfileEntity != null) {
                gotoEditProfileActivity("biu.me.profile.photo");
            }

        } else if (i == R.id.following_layout) {
            // The base URL already has a list_type query, and addParam appends the viewed user's
            // uid to it.
            String url = URLUtil.addParam("profile_follow?list_type=following", "uid",
                    mUserId);
            RocketsRouter.openUrlFrom("biu.me.profile.following", url);

        } else if (i == R.id.follower_layout) {
            String url = URLUtil.addParam("profile_follow?list_type=followers", "uid",
                    mUserId);
            RocketsRouter.openUrlFrom("biu.me.profile.followers", url);

        } else if (i == R.id.btn_follow) {
            // The button handles the follow or unfollow itself. It is passed this activity, which
            // implements IFollowButtonOnClickListener and adjusts the follower count in
            // onClickFollowButton.
            mBtnFollow.onClickUpdate(this);

        } else if (i == R.id.play_layout) {
            // Each counter block opens its ProfileNavigator display with the current value and
            // reports a click stat under event code "105".
            ProfileNavigator.showViewCount(mUserProfileEntity.view_count, this);
            StatReporter.reportWithSpmClick("105", "biu.me.profile.views", null, null);

        } else if (i == R.id.moji_layout) {
            ProfileNavigator.showBiuMojiCount(mUserProfileEntity.biumoji_count, this);
            StatReporter.reportWithSpmClick("105", "biu.me.profile.biumoji", null, null);

        } else if (i == R.id.excellent_layout) {
            ProfileNavigator.showExcellentCount(mUserProfileEntity.op_excellent_count, this);
            StatReporter.reportWithSpmClick("105", "biu.me.profile.featured", null, null);

        } else if (view == mShareView) {
            ShareDialogLauncher.showShareDialog(this, getShareEntity());
            // The share stat carries mSpmFrom and the same parameters as the page-visit stat.
            StatReporter.reportWithSpmClick("105", "biu.me.head.share", mSpmFrom, getPvStatParam());

        }
    }

    /**
     * Passes the current avatar URL and nickname to the edit screen, so mUserProfileEntity must be
     * set when this is called.
     */
    private void gotoEditProfileActivity(String spm) {
        EditProfileActivity.start(this, spm, mUserProfileEntity.avatar_url,
                mUserProfileEntity.nickname);
    }

    /**
     * Before a profile exists, the share uses the id from the extras and a null title; afterwards
     * it uses the entity's user_id and nickname.
     */
    private ShareEntity getShareEntity() {
        ShareEntity shareEntity = new ShareEntity();
        String userId = mUserId;
        String userName = null;
        if (mUserProfileEntity != null) {
            userId = mUserProfileEntity.user_id;
            userName = mUserProfileEntity.nickname;
        }
        shareEntity.id = userId;
        shareEntity.title = userName;
        shareEntity.type = "personal";
        shareEntity.spm = getCurrentSpm();
        return shareEntity;
    }

    @Override
    public RocketDefaultMultiStatusProvider.ClickListener getStateViewClickListener() {
        return new RocketDefaultMultiStatusProvider.ClickListener() {

            @Override
            public void onButtonClick(int status) {
                // Retries only for the two codes showFail sets: STATE_ERROR when a network is
                // connected, STATE_NO_NETWORK when not. STATE_LOADING then makes the next profile
                // refresh the list.
                if (status == STATE_ERROR || status == STATE_NO_NETWORK) {
                    showStatus(STATE_LOADING);
                    mUserProfileRepository.loadProfile(mUserId, null);
                }
            }
        };
    }

    /**
     * Applies the edit only when both new values are non-empty and at least one differs. Example:
     * same name and a new avatar is applied; an empty name is ignored. The changed entity is saved
     * through profileStore and pushed to the repository.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_PROFILE
                && mUserProfileEntity != null) {
            String newAvatar = data.getStringExtra("avatar_uri");
            String newName = data.getStringExtra("name");
            if (!TextUtils.isEmpty(newAvatar) && !TextUtils.isEmpty(newName)
                    && (!StringUtil.isEqual(mUserProfileEntity.avatar_url, newAvatar)
                    || !StringUtil.isEqual(mUserProfileEntity.nickname, newName))) {
                mUserProfileEntity.avatar_url = newAvatar;
                mUserProfileEntity.nickname = newName;

                // 保存Profile
                mUserProfileRepository.profileStore.save(mUserProfileEntity).start();
                mUserProfileRepository.updateProfile(mUserProfileEntity);
            }
        }
    }

    @Override
    public void onClickFollowButton(List<FollowStatusEntity> entities) {
        // Nothing changes without a status list, a profile, a user id or the followers view.
        if (CollectionUtil.isCollectionEmpty(entities) || mUserProfileEntity == null
                || TextUtils.isEmpty(mUserId) || mTvFollowersNum == null) {
            return;
        }

        FollowStatusEntity followStatusEntity = CollectionUtil.getFirst(entities);
        // Only the first status counts, and only when its id matches the viewed user, ignoring
        // case.
        if (followStatusEntity != null
                && mUserId.equalsIgnoreCase(followStatusEntity.getId())) {
            FollowStatus status = followStatusEntity.getStatus();
            // Follow adds one and unfollow subtracts one; any other status leaves the count alone.
            // Example: 10 becomes 11 after following. A count that drops below zero is kept but
            // not shown, so the text keeps its previous value.
            if (status == FollowStatus.FOLLOWED) {
                mFollowerNum++;
            } else if (status == FollowStatus.UN_FOLLOWED) {
                mFollowerNum--;
            }
            if (mFollowerNum >= 0) {
                mTvFollowersNum.setText(CountFormatter.format(mFollowerNum));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only when the page is finishing. It posts null into the data source's live data and
        // then cleans the data source up.
        if (isFinishing() && mViewModel != null) {
            // 页面关闭时清空并释放数据源
            if (mViewModel.dataSource != null && mViewModel.dataSource.getLiveData() instanceof MutableLiveData) {
                if (mViewModel.dataSource.getLiveData() != null) {
                    ((MutableLiveData) mViewModel.dataSource.getLiveData()).postValue(null);
                }
                mViewModel.dataSource.cleanUp();
            }
        }
    }
}
