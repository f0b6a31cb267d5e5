package com.elrinix.biubiu.features.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.ApplicationLifecycleListener;
import com.elrinix.biubiu.CrashReporter;
import com.elrinix.biubiu.FirstVvReporter;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.StartupTimer;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.performance.DeviceLevel;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.uisupport.EnableScrollViewpager;
import com.elrinix.biubiu.base.uisupport.RoundRectTextView;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.features.base.card.video.VideoClientManager;
import com.elrinix.biubiu.features.homepage.content.HomeTabPagerAdapter;
import com.elrinix.biubiu.features.homepage.content.TabItem;
import com.elrinix.biubiu.features.homepage.content.tab_biu.StringPair;
import com.elrinix.biubiu.features.homepage.content.tab_biu.TabBiuBiuFragment;
import com.elrinix.biubiu.features.homepage.content.tab_new.IPageScrollStateListener;
import com.elrinix.biubiu.features.homepage.sidebar.HomePageSidebar;
import com.elrinix.biubiu.features.me.edit.crop.BitmapUtils;
import com.elrinix.biubiu.features.post.IPublishListener;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.biubiu.features.videopage.view.GuideMaskView;
import com.elrinix.biubiu.features.videopage.view.VideoPageContentLayout;
import com.elrinix.biubiu.framework.arch.BaseLifecycleActivity;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.media.video.constants.VideoConstants;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;
import com.elrinix.biubiu.message.MessageMainActivity;
import com.elrinix.biubiu.message.MessageManager;
import com.elrinix.biubiu.push.PushCache;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;
import com.uc.base.router.annotation.RouteHostNode;
import com.uc.woodpecker.WoodPeckerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RouteHostNode(host = "homepage")
public class HomePageActivity extends BaseLifecycleActivity implements View.OnClickListener, HomePageSidebar.IHomePageSidebarListener,
        GuideMaskView.IGuideMaskListener, VideoPageContentLayout.IVideoGuideDialogListener, MessageManager.IMsgDataChangeObserver {
    private static final int AUTO_CLOSE_BATTLE_TIPS_TIME = 5 * 1000; //自动关闭TIPS时间
    private static final int PAUSE_BACK_RESUME_DELAY_TIME = 1500; //暂停后，返回打开的延迟时间
    private static final int DELAY_SHOW_BATTLE_TIPS_TIME = 6 * 1000; //开机后，延迟显示TIPS的时间

    public static final String TAB_ID = "tab_id";
    public static final String IS_PUBLISH = "is_public";
    public static final String CLOSE_DRAWER = "closeDrawaer";
    private EnableScrollViewpager mFragmentViewPager;
    private TabLayout mTabLayout;
    private List<TabItem> mItemList;
    private HomeTabPagerAdapter mFragmentPageAdapter;
    private DrawerLayout mDrawerLayout;
    private HomePageSidebar mPageSideBar;
    private IPublishListener mPublishListener;
    private RoundRectTextView mMsgBoxRedDot;
    private ImageView mGoBattleIv;
    private String mUnReadMsg;
    private static long sFirstStartTime;
    private boolean mIsPause;
    private TextView mBattleTipsTv;
    private boolean mIsShowGuideDialog;
    private HomepageDialogManager mHomePageDialogHelper;

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    @Override
    public String getCurrentSpm() {
        return "biu.home.0.0";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected String getEvct() {
        return "102";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DisplayUtil.isOreMr1OrLater()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.homepage_main);
        StartupTimer.recordTimestamp(System.currentTimeMillis());
        StartupMetrics.markTime("home_page_create");
        StartupMetrics.resetCounter();
        AppGlobals.setActivity(this);
        mMsgBoxRedDot = (RoundRectTextView) findViewById(R.id.homepage_content_main_icon_msg_red_dot);
        mGoBattleIv = (ImageView) findViewById(R.id.iv_homepage_go_battle);
        mGoBattleIv.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            mNeedAutoRefreshBiuBiuData = intent.getBooleanExtra(NEED_AUTO_REFRESH, true);
        }
        decorateContent();
        ThreadUtil.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                decorateSidebar();
            }
        }, 200);
        handleIntent(getIntent());

        if (sFirstStartTime == 0) {
            sFirstStartTime = System.currentTimeMillis();
        }
        mHomePageDialogHelper = new HomepageDialogManager(this);
        for (AbsHomepageDialogHandler handler : mHomePageDialogHelper.handlers) {
            handler.handler = new AbsHomepageDialogHandler.ShowHandler(handler);
            handler.shownTimestamp = System.currentTimeMillis();
            CmsRemoteConfig.getInstance().addListener(handler);
            handler.handler.sendEmptyMessageDelayed(1, 3000L);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPause = false;
        addDataChangeObserver();
        MessageManager messageManager = MessageManager.InstanceHolder.getInstance();
        new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext())).setUrl(ApiUrls.msgCountUrl)
                .addQueryParams(MessageManager.buildRequestParams(false)).build().enqueue(new MessageManager.UnreadCountCallback(messageManager));
        mHomePageDialogHelper.setEnabled(hasWindowFocus());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHomePageDialogHelper.setEnabled(hasFocus);
    }

    private void checkShowBattleTips(final boolean isResume) {
        long showTime = 0;
        long battleTipsTimeDiff = System.currentTimeMillis() - sFirstStartTime;
        if (battleTipsTimeDiff < 0 || battleTipsTimeDiff >= DELAY_SHOW_BATTLE_TIPS_TIME) {
            showTime = 0;
        } else {
            showTime = DELAY_SHOW_BATTLE_TIPS_TIME - battleTipsTimeDiff;
        }
        if (isResume && showTime < PAUSE_BACK_RESUME_DELAY_TIME) {
            showTime = PAUSE_BACK_RESUME_DELAY_TIME;
        }
        ThreadUtil.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                if (SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).getBoolean("need_show_header_battle_tips", true)
                    && !mIsPause && !mIsShowGuideDialog) {
                    mBattleTipsTv.setVisibility(View.VISIBLE);
                    SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putBoolean("need_show_header_battle_tips", false);
                    autoCloseBattleTips();
                }
            }
        }, showTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
    }

    private void autoCloseBattleTips() {
        ThreadUtil.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                if (mBattleTipsTv.getVisibility() == View.VISIBLE) {
                    mBattleTipsTv.setVisibility(View.GONE);
                }
            }
        }, AUTO_CLOSE_BATTLE_TIPS_TIME);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWoodpecker();
        AppGlobals.setActivity((Activity) null);
        if (null != mHomePageDialogHelper) {
            for (AbsHomepageDialogHandler handler : mHomePageDialogHelper.handlers) {
                handler.release();
            }
        }
        cleanCache();
    }

    private void cleanCache() {
        try {
            VideoClientManager.getInstance().dismissCurrent();
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    VideoFileUtils.clearVideoCache(AppGlobals.getContext());
                    Context context = AppGlobals.getContext();
                    File cacheDir;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        cacheDir = Environment.getExternalStorageDirectory();
                    } else {
                        cacheDir = context.getCacheDir();
                    }
                    VideoFileUtils.deleteRecursively(new File(cacheDir.getAbsolutePath() + VideoConstants.VIDEO_TEMP_DIR));
                }
            });
        } catch (Exception e) {
        }
    }

    private void handleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("router_extra");

        if (null != bundle) {
            // 从不同入口进入主页指定tab
            String tabId = bundle.getString(TAB_ID);
            if (null != tabId) {
                try {
                    int tabIndex = getTabIndex(Integer.valueOf(tabId));
                    if (mTabLayout.getSelectedTabPosition() != tabIndex) {
                        mTabLayout.getTabAt(tabIndex).select();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            // 发布完成后通知Fragment
            String isPublish = bundle.getString(IS_PUBLISH);
            if (!TextUtils.isEmpty(isPublish) && isPublish.equals("true")) {
                if (null != mPublishListener) {
                    mPublishListener.onPublished();
                }
            }

            //判断是否为关闭侧边栏
            String needClose = bundle.getString(CLOSE_DRAWER);
            if (!TextUtils.isEmpty(needClose) && needClose.equals("true")) {
                closeDrawerDelayed();
            }
        }
        //打开短视频短链
        Uri url = intent.getData();
        if (url != null) {
            String host = url.getHost();
            if (host != null && host.equals("msgbox")) {
                //消息中心跳转
                String uid = url.getQueryParameter("uid");
                if (uid != null) {
                    MessageMainActivity.openMsgBoxByCheckId(uid, new MessageMainActivity.IOpenMsgBoxCallBack() {
                        @Override
                        public void openSuccess() {
                            //do nothing
                        }

                        @Override
                        public void openFail(int failType) {
                            String toastMsg = getResources().getString(R.string.homepage_sidebar_name_not_login);
                            if (failType == 3) {
                                toastMsg = getResources().getString(R.string.homepage_to_message_not_current_id);
                            } else if (failType == 2) {
                                checkLoginToOpenMsg();
                            }
                            ToastDispatcher.showShort(getApplicationContext(), toastMsg);
                        }
                    }, "biu.home.login_show.msgbox_push");
                } else {
                    //登录后跳转消息分类
                    if (!MessageMainActivity.openMsgBoxByCheckLogin(true, "biu.home.login_show.msgbox_push")) {
                        checkLoginToOpenMsg();
                    }
                }

            } else {
                //其他的url
                String url_str = url.toString();
                String entry = url.getQueryParameter("entry");
                String viaSpm = null;
                if (StringUtil.isEqual("push", entry)) {
                    viaSpm = "biu.push.0.0";
                }
                if (StringUtil.isEqual("share", entry)) {
                    viaSpm = "biu.share.0.0";
                }
                AppGlobals.setEntry(StringUtil.isEmpty(entry) ? "desk" : entry);
                if (url_str != null) {
                    if (!insertVideoToBiuTab(url)) {
                        RocketsRouter.tryOpenUrl(url_str, null, viaSpm);
                    }
                }
            }

        }
    }

    private boolean insertVideoToBiuTab(Uri uri) {
        if (uri == null) {
            return false;
        }
        VideoPageHelper.VideoPageParams params = VideoPageHelper.parseVideoParams(uri);
        if (params != null) {
            String entry = params.entry;
            String vid = params.vid;
            if (StringUtil.isEmpty(vid)) {
                return false;
            }
            if (AppGlobals.isDebug()) {
                StatReporter.reportPlayOrShare(true, false, entry);
                if (StringUtil.isEqual("push", entry)) {
                    PushCache.deleteCache(vid);
                }
                return false;
            }
            StringPair pair = new StringPair(vid, entry);
            int tabIndex = getTabIndex(1);
            if (mTabLayout.getSelectedTabPosition() != tabIndex) {
                mTabLayout.getTabAt(tabIndex).select();
            }
            HomeTabPagerAdapter adapter = mFragmentPageAdapter;
            Fragment childFragment = adapter.getCachedFragment(tabIndex);
            if (childFragment instanceof TabBiuBiuFragment) {
                ((TabBiuBiuFragment) childFragment).insertTopVideo(pair);
            } else {
                adapter.topVideo = pair;
            }
            closeDrawerDelayed();
            return true;

        }
        return false;
    }

    private void closeDrawerDelayed() {
        ThreadUtil.postDelayed(2, new ThreadUtil.ScheduledTask() {
            @Override
            public void run() {
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
            }
        }, 400L);
    }

    private boolean checkLoginToOpenMsg() {
        boolean openMsg = true;
        if (!MessageMainActivity.openMsgBoxByCheckLogin(true, "biu.home.slide.msgbox")) {
            StatReporter.reportOperation("105", "biu.home.login_show.msgbox", null);
            AccountManager.getInstance().loginForActivityResult("biu.home.login_show.msgbox", this, 11);
            openMsg = false;
        }
        return openMsg;
    }

    /**
     * 接收到注册、登录回调，判断是否要继续打开 消息中心
     *
     * @param requestCode 请求码，判断是否要进行下面流程
     * @param resultCode  result码
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    MessageMainActivity.openMsgBoxByCheckLogin(false, "biu.home.slide.msgbox");
                }
            }

        } else if (requestCode == 12) {
            closeDrawerDelayed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static final String NEED_AUTO_REFRESH = "need_auto_refresh";
    private boolean mNeedAutoRefreshBiuBiuData = true;

    private void decorateSidebar() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.homepage_drawer_layout);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.homepage_left_sidebar);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        ImageView userLayout = (ImageView) findViewById(R.id.homepage_content_main_icon_avatar);
        mPageSideBar = new HomePageSidebar(this, userLayout, this);
        int margin = DisplayUtil.dpToPx(8);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.bottomMargin = margin;
        HomePageSidebar sideBar = mPageSideBar;
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.homepage_sidebar_container, null);
        sideBar.headerHolder = sideBar.new HeaderViewHolder(contentView.findViewById(R.id.header));
        LinearLayout itemContainer = (LinearLayout) contentView.findViewById(R.id.item_container);
        sideBar.itemHolder = sideBar.new ItemListHolder(itemContainer);
        contentView.findViewById(R.id.join_fb_group).setOnClickListener(new HomePageSidebar.JoinGroupClickListener(sideBar));
        sideBar.accountModel.getLiveData().observe(sideBar.lifecycleOwner, new HomePageSidebar.AccountObserver(sideBar));
        sideBar.itemModel.getLiveData().observe(sideBar.lifecycleOwner, new HomePageSidebar.ItemObserver(sideBar));
        frameLayout.addView(contentView, lp);
        mDrawerLayout.addDrawerListener(mPageSideBar);
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                notifyDrawerState(true);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                notifyDrawerState(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void notifyDrawerState(boolean isOpen) {
        if (mFragmentPageAdapter != null) {
            Fragment childFragment = mFragmentPageAdapter.getCachedFragment(mFragmentViewPager.getCurrentItem());
            if (childFragment instanceof IDrawerListener) {
                ((IDrawerListener) childFragment).onDrawerStateChange(isOpen);
            }
        }
    }

    private int getTabIndex(int tabId) {
        if (null == mItemList || mItemList.size() == 0) {
            return -1;
        }
        for (int i = 0; i < mItemList.size(); i++) {
            TabItem item = mItemList.get(i);
            if (null != item && item.type == tabId) {
                return i;
            }
        }
        return -1;
    }

    private void decorateContent() {
        mTabLayout = (TabLayout) findViewById(R.id.homepage_content_main_tl);
        mFragmentViewPager = (EnableScrollViewpager) findViewById(R.id.homepage_content_main_vp);
        mFragmentViewPager.setEnableScroll(true);
        mItemList = new ArrayList<>(2);
        mItemList.add(new TabItem(1, getResources().getText(R.string.homepage_content_top_tab_title_challenge)));
        mItemList.add(new TabItem(2, getResources().getText(R.string.homepage_content_top_tab_title_new)));
        mFragmentPageAdapter = new HomeTabPagerAdapter(getApplicationContext(), getSupportFragmentManager(), getCurrentSpm(), mItemList);
        mFragmentPageAdapter.needAutoRefresh = mNeedAutoRefreshBiuBiuData;
        mFragmentViewPager.setAdapter(mFragmentPageAdapter);
        mFragmentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Fragment childFragment = mFragmentPageAdapter.getCachedFragment(mFragmentViewPager.getCurrentItem());
                if (childFragment instanceof IPageScrollStateListener) {
                    ((IPageScrollStateListener) childFragment).onPageScrollStateChanged(state);
                }
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mFragmentViewPager));
        mTabLayout.addOnTabSelectedListener(mFragmentPageAdapter);
        mTabLayout.setupWithViewPager(mFragmentViewPager);
        mPublishListener = mFragmentPageAdapter;
        for (int i = 0, count = mTabLayout.getTabCount(); i < count; i++) {
            TextView tab = new TextView(this);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tab.setTextColor(getResources().getColor(R.color.constant_gray));
            tab.setText(mItemList.get(i).title);
            tab.setTypeface(tab.getTypeface(), Typeface.BOLD);
            tab.setAlpha(0.5f);
            Drawable drawable = null;
            // 设置选中左侧Icon
            if (i == 0) {
                drawable = getResources().getDrawable(R.drawable.icon_tab_biubiu_liginting);
                tab.setAlpha(1.0f);
            } else {
                drawable = new ColorDrawable(Color.TRANSPARENT);
            }
            drawable.setBounds(0, 0, DisplayUtil.dpToPx(7), DisplayUtil.dpToPx(14));
            tab.setCompoundDrawables(drawable, null, null, null);
            tab.setCompoundDrawablePadding(DisplayUtil.dpToPx(5));
            mTabLayout.getTabAt(i).setCustomView(tab);
        }
    }

    private boolean mEnableFinish = false;
    private Runnable mEnableFinishTimeOut = new Runnable() {
        @Override
        public void run() {
            mEnableFinish = false;
        }
    };

    @Override
    public void onBackPressed() {
        Fragment childFragment = mFragmentPageAdapter.getCachedFragment(mFragmentViewPager.getCurrentItem());
        if (!(childFragment instanceof IBackPressCallback) || !((IBackPressCallback) childFragment).onBackPress()) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.homepage_drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                if (!mEnableFinish) {
                    ToastDispatcher.showShort(getApplicationContext(), getResources().getString(R.string.homepage_finish_ensure_toast));
                    mEnableFinish = true;
                    ThreadUtil.postDelayed(2, mEnableFinishTimeOut, 2000);
                } else {
                    super.onBackPressed();
                    RocketsServerLog.info(RocketsServerLog.appStartTag, "App exit by press back");
                    RocketsServerLog.uploadLog(RocketsServerLog.appStartTag);
                    exitApp();
                }
            }
        }
    }

    private void exitApp() {
        // 清除资源，关闭
        cleanCache();
        ImageHelper.clearCache();
        ApplicationLifecycleListener.reportBackgroundTime();
        StartupMetrics.report();
        CrashReporter.SingletonHolder.getInstance().notifyExit();
        finish();
        long delayTime = DeviceLevel.isLowEnd() ? 1500 : 800;
        ThreadUtil.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, delayTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeDataChangeObserver();
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    private void addDataChangeObserver() {
        MessageManager manager = MessageManager.InstanceHolder.getInstance();
        if (!manager.observers.contains(this)) {
            manager.observers.add(this);
        }
    }

    private void removeDataChangeObserver() {
        MessageManager.InstanceHolder.getInstance().observers.remove(this);
    }

    @Override
    public void msgUnReadRefresh(final int unReadMsg) {
        mMsgBoxRedDot.post(new Runnable() {
            @Override
            public void run() {
                if (unReadMsg > 0) {
                    mUnReadMsg = "" + unReadMsg;
                    mMsgBoxRedDot.setVisibility(View.VISIBLE);
                    if (unReadMsg > 99) {
                        mMsgBoxRedDot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                        mUnReadMsg = "99+";
                    } else if (unReadMsg >= 10) {
                        mMsgBoxRedDot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    } else {
                        mMsgBoxRedDot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    }
                } else {
                    mUnReadMsg = "";
                    mMsgBoxRedDot.setVisibility(View.GONE);
                }
                mMsgBoxRedDot.setText(mUnReadMsg);
                if (mPageSideBar != null) {
                    mPageSideBar.showUnreadCount(mUnReadMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isRapidClick()) {
            if (v == mGoBattleIv) {
                FirstVvReporter.reportOnce("biu.home.head.shoot");
                VideoCameraManager.createMemeVideo("biu.home.head.shoot", this, null, null);
                SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putBoolean("need_show_header_battle_tips", false);
            }
        }
    }

    @Override
    public void onSideBarItemClick(int type) {
        switch (type) {
            case 2:
                mMsgBoxRedDot.setVisibility(View.GONE);
                checkLoginToOpenMsg();
                break;
            default:
                break;
        }
    }

    @Override
    public String getUnReadMessage() {
        return mUnReadMsg;
    }

    private void destroyWoodpecker() {
        WoodPeckerWrapper.getWoodPeckerWrapperInstance().removeWoodPecker();
    }

    @Override
    public void onGuideDialogStateChange(boolean isShow) {
        mIsShowGuideDialog = isShow;
    }

    @Override
    public GuideMaskView.HighLightInfo getHighLightInfo() {
        final int[] location = new int[2];
        mGoBattleIv.getLocationOnScreen(location);
        final Rect rect = new Rect(location[0], location[1], location[0] + mGoBattleIv.getWidth(), location[1] + mGoBattleIv.getHeight());

        return GuideMaskView.HighLightInfo.fromBitmap(BitmapUtils.captureView(mGoBattleIv), rect);
    }
}
