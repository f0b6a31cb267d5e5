/*
 * Shows a two-column grid of cards that the view model's card source loads, under a collapsing
 * header whose banner, caption strip, trending topics and "latest" title are inflated from view
 * stubs when their first data arrives. Pull-to-refresh starts the card, caption and trending loads
 * and puts one key per load in mRequestingSet; each result removes its key, and when the set is
 * empty onRequestDone stops the spinner and picks the content, empty or error layer. The first
 * refresh is posted after a delay worked out from network quality and whether cards are already
 * shown. That same runnable loads cached captions and subscribes to CMS updates, which rebuild the
 * banner on a background thread and update it on the main thread. The tab-selected flag and the
 * stop/resume flag together decide banner visibility, video playback, exposure reporting and a
 * one-time guide dialog.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.elrinix.biubiu.FirstVvReporter;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.cms.CMSBitmapHelper;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.CardViewFactory;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.InvalidVerCardView;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.homepage.banner.BannerItem;
import com.elrinix.biubiu.features.homepage.banner.HomePageBannerPager;
import com.elrinix.biubiu.features.homepage.content.cards.ListCardView;
import com.elrinix.biubiu.features.homepage.content.cards.MemeVideoCardView;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionDbHandler;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionCacheLoader;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionSource;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionCacheCallback;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisResponseCallback;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicResponseCallback;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisBean;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisRequest;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicBean;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicRequest;
import com.elrinix.biubiu.features.homepage.content.tab_new.view.CaptionThisAdapter;
import com.elrinix.biubiu.features.homepage.content.tab_new.view.FlexLineSpacingDecoration;
import com.elrinix.biubiu.features.homepage.content.tab_new.view.TrendingTopicAdapter;
import com.elrinix.biubiu.features.me.edit.crop.BitmapUtils;
import com.elrinix.biubiu.features.post.IPublishListener;
import com.elrinix.biubiu.features.videopage.view.GuideMaskView;
import com.elrinix.biubiu.features.videopage.view.GuideTakeVideoDialog;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.GridSpaceDecoration;
import com.elrinix.biubiu.framework.widget.GridSpacingDecoration;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.operation.floating.FloatingOperation;
import com.elrinix.biubiu.ugc.UgcTaskManager;
import com.elrinix.biubiu.ugc.core.UgcCardDataSource;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;
import com.elrinix.xlib.cms.UpdateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabNewFragment extends BaseLifecycleFragment implements TabLayout.OnTabSelectedListener, CardViewAdapter.ICardAdapterListener, IPageScrollStateListener, CaptionSource.ICaptionCallback, IPublishListener {
    /**
     * Keys for mRequestingSet, one for each of the three loads that a pull-to-refresh starts.
     */
    private static final String REQUEST_TYPE_LATE_MEME = "meme";
    private static final String REQUEST_TYPE_CAPTION_THIS = "captionthis";
    private static final String REQUEST_TYPE_TRENDING_TOPIC = "trendingtopic";

    /**
     * Holds the view stubs for every header section, so each header view is looked up inside this
     * bar.
     */
    AppBarLayout mHeaderBarLayout;
    private GridLayoutManager mGridLayoutManager;
    private CardViewAdapter mCardViewAdapter;
    HomePageBannerPager mPageBannerPager;
    /**
     * Built on a background thread by updateBannerData and read later by a main-thread runnable;
     * null when the CMS result has no usable entries.
     */
    private List<BannerItem> mBannerEntityList;
    /**
     * Kept so onDestroyView can evict the cached image files of the banner result it last showed.
     */
    private CmsResult mBannerCmsItems;

    private RecyclerView mTrendingTopicRecyclerView;
    private TrendingTopicAdapter mTrendingTopicAdapter;
    private RecyclerView mCaptionThisRecyclerView;
    private TextView mCaptionThisTipTv;
    private CaptionThisAdapter mCaptionThisAdapter;
    private FloatingActionButton mTakeVideoBtn;
    private RocketSwipeRefreshLayout mSwipeRefreshLayout;
    AutoLoadMoreRecycleView mRecyclerView;
    private TextView mLatestMemeTv;

    private View mCaptionThisContentView;
    private View mTrendingTopicContentView;

    /**
     * Kept so onDestroyView can cancel the delayed first refresh if the view goes away before it
     * runs.
     */
    private Runnable mFirstRefreshRunnable;

    private TabNewViewModel mViewModel;

    /**
     * True only between onCreateView and onDestroyView; the tab callbacks skip all view work while
     * it is false.
     */
    protected boolean mHasCreateView;

    /**
     * Set by the dialog's show and dismiss listeners, so a second guide dialog cannot open over a
     * visible one.
     */
    private boolean mGuideDialogIsShow;

    /**
     * Holds the loads still pending from the current refresh; the spinner stops only when it is
     * empty.
     */
    private HashSet<String> mRequestingSet = new HashSet<>(3);
    private boolean mIsTabSelected;
    private boolean mIsPageScroll;
    /**
     * Starts true, so isVisibleInScreen stays false until the first onResume.
     */
    private boolean mIsStop = true;

    /**
     * Static, so it is shared by every instance and lives as long as the process; an item id is
     * reported at most once even after the fragment is recreated, and the list grows by one entry
     * per distinct id.
     */
    private static List<String> mExposureItemList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Header views of an earlier view are dropped, so this view's stubs inflate on new data.
        mPageBannerPager = null;
        mCaptionThisContentView = null;
        mCaptionThisTipTv = null;
        mCaptionThisRecyclerView = null;
        mCaptionThisAdapter = null;
        mTrendingTopicContentView = null;
        mTrendingTopicRecyclerView = null;
        mTrendingTopicAdapter = null;
        mLatestMemeTv = null;

        // The refresh layout is the root view and also switches between the content, empty and
        // error layers by id.
        mSwipeRefreshLayout = (RocketSwipeRefreshLayout) inflater.inflate(R.layout.homepage_new_tab_tabpage, null);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The key is added before the load starts, so the observer's onRequestDone finds
                // it to remove. The refresh uses Aspect.PRE, and load-more uses Aspect.NEXT.
                mRequestingSet.add(REQUEST_TYPE_LATE_MEME);
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                mViewModel.cardDataSource.loadData(Aspect.PRE,
                        new LifecycleBoundAsyObserver(TabNewFragment.this, mRefreshNewObserver));
                // Both keys are added without condition, even when the guards below skip starting
                // a request because one of that kind is already flagged as loading.
                mRequestingSet.add(REQUEST_TYPE_CAPTION_THIS);
                mRequestingSet.add(REQUEST_TYPE_TRENDING_TOPIC);
                TabNewViewModel viewModel = mViewModel;
                if (viewModel.captionSource != null) {
                    // only start a request when the same kind is not already loading
                    CaptionSource captionSource = viewModel.captionSource;
                    if (!captionSource.captionLoading) {
                        // The flag is set before execute, so a second refresh during this load
                        // does not start a duplicate request.
                        captionSource.captionLoading = true;
                        new CaptionThisRequest(new CaptionThisResponseCallback(captionSource)).execute();
                    }
                    if (!captionSource.trendingLoading) {
                        captionSource.trendingLoading = true;
                        new TrendingTopicRequest(new TrendingTopicResponseCallback(captionSource)).execute();
                    }
                }
                // Runs on every refresh, so finished upload tasks are dropped from the task
                // manager's list.
                UgcTaskManager.getInstance().removeCompletedTasks();
            }
        });

        // Must run before bindViewModel and bindViewData, because the observers they install use
        // mRecyclerView, mCardViewAdapter and mHeaderBarLayout.
        initContentView(mSwipeRefreshLayout);

        bindViewModel();

        // Set before bindViewData posts the first refresh, so tab callbacks that come in later see
        // a ready view.
        mHasCreateView = true;

        bindViewData();

        return mSwipeRefreshLayout;
    }

    private void bindViewData() {
        // the first refresh waits longer on a slow network and when cards are already shown
        long delayTime = NetSpeedMonitor.calculateQuality() >= 10 ? 3000 : 4000;
        delayTime += mCardViewAdapter.isEmpty() ? 1000 : 2000;

        mFirstRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.autoSwipeToRefresh();
                TabNewViewModel viewModel = mViewModel;
                if (viewModel.captionSource != null) {
                    CaptionSource captionSource = viewModel.captionSource;
                    // Cached captions are read on the database handler's work thread and come back
                    // through CaptionCacheCallback.
                    CaptionDbHandler dbHandler = CaptionDbHandler.getInstance();
                    CaptionCacheCallback dbCallback = new CaptionCacheCallback(captionSource);
                    dbHandler.handler.post(new CaptionCacheLoader(dbHandler, dbCallback));
                }
                // The CMS listener is registered only here, after the delay, so banner updates
                // start arriving after the first refresh.
                CmsRemoteConfig.getInstance().addListener(mCMSUpdateListener);
            }
        };
        // Posted on the root view, so onDestroyView's removeCallbacks on that same view cancels
        // it.
        mSwipeRefreshLayout.postDelayed(mFirstRefreshRunnable, delayTime);
    }

    /**
     * Moves CMS parsing off the calling thread. Only the banner view updates come back to the main
     * thread, inside updateBannerData.
     */
    private UpdateListener mCMSUpdateListener = new UpdateListener() {
        @Override
        public void onUpdated() {
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    updateBannerData();
                }
            });
        }
    };

    private void updateBannerData() {
        CmsResult cmsResult = CmsRemoteConfig.getInstance().getResult("new_tab_banner");
        JSONArray jsonArray = cmsResult.getJsonItems();
        List<BannerItem> bannerItems = null;
        // A null or empty array leaves bannerItems null, so the banner step below is skipped and
        // no pager is created or updated.
        if (jsonArray != null && jsonArray.length() != 0) {
            bannerItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String img = jsonObject.optString("img");
                    String title = jsonObject.optString("title");
                    String jumpUrl = jsonObject.optString("url");

                    // An entry missing any of the three strings is skipped, but itemId keeps the
                    // array index. For example, if only entries 0 and 2 are valid, the ids are 0
                    // and 2, so the id can still address that entry's image in the CMS result.
                    if (StringUtil.isEmpty(img) || StringUtil.isEmpty(title) || StringUtil.isEmpty(jumpUrl)) {
                        continue;
                    }

                    BannerItem bannerItem = new BannerItem();
                    bannerItem.itemId = i;
                    bannerItem.imageUrl = img;
                    bannerItem.title = title;
                    bannerItem.jumpUrl = jumpUrl;
                    bannerItems.add(bannerItem);
                }
            }
        }

        // Replaced on every update, even with null; the main-thread runnable reads the field when
        // it runs, not when it was posted.
        mBannerEntityList = bannerItems;
        if (!CollectionUtil.isCollectionEmpty(mBannerEntityList)) {
            mBannerCmsItems = cmsResult;
            // Only the first item's image is loaded; its size decides the pager's size when the
            // pager is first created.
            CMSBitmapHelper.getInstance().loadBitmap(cmsResult, mBannerEntityList.get(0).itemId, "img", new CMSBitmapHelper.IGetBitmapListener() {
                @Override
                public void onGetDone(final Bitmap bitmap) {
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap changes nothing, so the pager is neither created nor
                            // updated on that pass.
                            if (bitmap != null) {
                                if (mPageBannerPager == null) {
                                    // 缓存加载完毕之后在再次更新view.
                                    initBannerView(bitmap);
                                }
                                mPageBannerPager.updateBannerData(mBannerCmsItems, mBannerEntityList);
                            }
                        }
                    });

                }
            });
        }
    }

    private void initBannerView(Bitmap bitmap) {
        // A view stub can be inflated only once, which is why callers inflate it only while
        // mPageBannerPager is null.
        ViewStub pageBannerViewStub = mHeaderBarLayout.findViewById(R.id.vs_homebanner);
        mPageBannerPager = (HomePageBannerPager) pageBannerViewStub.inflate();
        // The pager takes the first banner image's pixel size, so a later, differently sized image
        // keeps this first size.
        mPageBannerPager.setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
        mPageBannerPager.setAutoLoop(true);
        // The pager starts in the current visibility state, since it would otherwise loop while
        // the tab is hidden or stopped.
        mPageBannerPager.onParentVisibleInScreen(isVisibleInScreen());
    }

    private void initCaptionThis() {
        // Inflated only while mCaptionThisContentView is null; later data only makes the section
        // visible again.
        ViewStub captionthisStub = mHeaderBarLayout.findViewById(R.id.vs_cationthis);
        mCaptionThisContentView = captionthisStub.inflate();
        mCaptionThisTipTv = mCaptionThisContentView.findViewById(R.id.tv_cationthis_tip);
        mCaptionThisRecyclerView = mCaptionThisContentView.findViewById(R.id.rcv_captionthis);
        mCaptionThisAdapter = new CaptionThisAdapter(getContext());
        mCaptionThisRecyclerView.setAdapter(mCaptionThisAdapter);
        LinearLayoutManager captionthisLinearLayout = new LinearLayoutManager(getContext()
                , LinearLayoutManager.HORIZONTAL, false);
        mCaptionThisRecyclerView.setLayoutManager(captionthisLinearLayout);
        // Only the third spacing argument is nonzero. The cast binds before the division, so a
        // dimension of 17.6 px becomes 17 and then 8.
        GridSpacingDecoration captionthisItemDecoration = new GridSpacingDecoration(
                0, 0
                , (int) getResources().getDimension(R.dimen.cationthis_margin) / 2, 0);
        mCaptionThisRecyclerView.addItemDecoration(captionthisItemDecoration);
    }

    private void initTrendingTopic() {
        ViewStub trendingtopicStub = mHeaderBarLayout.findViewById(R.id.vs_trendingtopic);
        mTrendingTopicContentView = trendingtopicStub.inflate();

        mTrendingTopicRecyclerView = mTrendingTopicContentView.findViewById(R.id.rcv_trendingtopic);
        mTrendingTopicAdapter = new TrendingTopicAdapter(getContext());
        mTrendingTopicRecyclerView.setAdapter(mTrendingTopicAdapter);
        // Row direction with wrap lays topics out like words that flow onto new lines; the
        // decoration spaces those lines.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        mTrendingTopicRecyclerView.setLayoutManager(flexboxLayoutManager);
        FlexLineSpacingDecoration flexLineSpacingDecoration = new FlexLineSpacingDecoration();
        mTrendingTopicRecyclerView.addItemDecoration(flexLineSpacingDecoration);
    }

    private void initDragCallback() {
        // Expects the header's layout params to be CoordinatorLayout params; if no behavior is set
        // on them, no drag callback is installed.
        final CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) mHeaderBarLayout.getLayoutParams();
        final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior != null) {
            // the header can only be dragged while the content layer is shown
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return mSwipeRefreshLayout.getCurrentLayerId() == R.id.common_layer_id_content;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHasCreateView = false;
        // Cancels the first refresh if it has not run yet, so it cannot touch this destroyed view.
        mSwipeRefreshLayout.removeCallbacks(mFirstRefreshRunnable);

        // Removing the listener stops later CMS updates from rebuilding the banner for a view that
        // no longer exists.
        CmsRemoteConfig.getInstance().removeListener(mCMSUpdateListener);
        CMSBitmapHelper helper = CMSBitmapHelper.getInstance();
        if (mBannerCmsItems != null) {
            JSONArray jsonArray = mBannerCmsItems.getJsonItems();
            if (jsonArray != null && jsonArray.length() != 0) {
                // Goes over every index of the JSON array, including entries that updateBannerData
                // skipped, and evicts each image file that exists from the bitmap cache.
                for (int i = 0; i < jsonArray.length(); i++) {
                    File file = mBannerCmsItems.getFile(i, "img");
                    if (file != null && file.exists()) {
                        helper.removeCache(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pager is told it is hidden, and the floating operation is released; onTabSelected
        // attaches it again.
        mIsStop = true;
        callBackToBannerPagerVisible();
        FloatingOperation.getInstance().release();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsStop = false;
        // A resume may show the guide dialog, but only if the tab is selected and the pager is
        // idle.
        checkShowGuideTakeVideo();
        callBackToBannerPagerVisible();
    }

    private boolean isVisibleInScreen() {
        // Visible only while the fragment is past onResume and before onStop, and the tab is
        // selected.
        return !mIsStop && mIsTabSelected;
    }

    private void callBackToBannerPagerVisible() {
        if (mPageBannerPager != null) {
            mPageBannerPager.onParentVisibleInScreen(isVisibleInScreen());
        }
    }

    private void closeDefaultAnimator(RecyclerView recyclerView) {
        // All four durations are zero, so submitList changes appear at once without item
        // animations.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
    }


    private void initContentView(View rootView) {
        // The recycler view is itself the content layer, so switchLayer with this id shows the
        // grid.
        mRecyclerView = (AutoLoadMoreRecycleView) mSwipeRefreshLayout.findViewById(R.id.common_layer_id_content);
        mRecyclerView.setLoadMoreTextColor(getResources().getColor(R.color.constant_gray50));
        closeDefaultAnimator(mRecyclerView);

        final CardViewFactory cardViewFactory = new CardViewFactory() {
            @Override
            protected void initCardView(ICardView cardView) {
                // Each card's spm prefix becomes "biu.home.tab2.list_".
                cardView.setSpmPrefix(String.format(Locale.getDefault(),
                        "biu.home.tab%d.list_", 2));
            }
        };
        // View types 1, 2 and -100 map to these card classes.
        cardViewFactory.registerCardView(1, ListCardView.class);
        cardViewFactory.registerCardView(2, MemeVideoCardView.class);
        cardViewFactory.registerCardView(-100, InvalidVerCardView.class);

        mCardViewAdapter = new CardViewAdapter(cardViewFactory);
        // The adapter reports attached cards through onViewAttachedToWindow, which drives exposure
        // reporting.
        mCardViewAdapter.adapterListener = this;
        mRecyclerView.setAdapter(mCardViewAdapter);
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                // Results go to mLoadMoreObserver, which always closes the load-more footer.
                mViewModel.cardDataSource.loadData(Aspect.NEXT,
                        new LifecycleBoundAsyObserver(TabNewFragment.this, mLoadMoreObserver));
            }
        });
        // Two spans: cards of other types take one span each, so they pair up in two columns.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of type -1000 take the full row
                return mRecyclerView.getAdapter().getItemViewType(position) == -1000 ? 2 : 1;
            }
        });
        mGridLayoutManager.setInitialPrefetchItemCount(6);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        final int space = DisplayUtil.dpToPx(5.0F);
        final int margin = DisplayUtil.dpToPx(10.0F);
        // 10 dp side padding with clipToPadding off lets cards scroll through the padding; the
        // decoration adds 5 dp between cells.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setPadding(margin, 0, margin, 0);
        mRecyclerView.addItemDecoration(new GridSpaceDecoration(space, space));

        mTakeVideoBtn = (FloatingActionButton) rootView.findViewById(R.id.player);
        mTakeVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera flow with this tab's shoot spm and no extra arguments.
                VideoCameraManager.createMemeVideo("biu.home.tab2.shoot", getActivity(), null, null);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mPageBannerPager != null) {
                    // Forwards every scroll-state change of the grid to the banner pager, when one
                    // exists.
                    mPageBannerPager.onParentScrollStateChange(newState);
                }
            }
        });

        initBarLayout();

    }

    private void initBarLayout() {
        mHeaderBarLayout = (AppBarLayout) mSwipeRefreshLayout.findViewById(R.id.ab_layout_bar);
        // The drag callback needs mHeaderBarLayout, so it is installed only after the bar is
        // found.
        initDragCallback();
        mHeaderBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Each listener keeps the last offset it saw, so a repeated equal offset triggers no
            // work.
            private int lastOffset = 0;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (offset != lastOffset) {
                    lastOffset = offset;
                    // An app bar offset is 0 when fully expanded and negative as it collapses, for
                    // example -120 after 120 px of scroll. Pull-to-refresh works only at 0.
                    if (offset >= 0) {
                        mSwipeRefreshLayout.setEnablePullToRefresh(true);
                    } else {
                        mSwipeRefreshLayout.setEnablePullToRefresh(false);
                    }
                    if (mPageBannerPager != null) {
                        mPageBannerPager.onHeaderBarOffset(offset);
                    }
                }
            }
        });
    }

    private final AsyObserverAdapter<List<CardEntity>> mRefreshNewObserver = new AsyObserverAdapter<List<CardEntity>>() {
        @Override
        public void onSuccess(List<CardEntity> data) {
            // After 180 ms, a visible header is expanded and the grid jumps to the top. Otherwise
            // the grid smooth-scrolls to the top.
            ThreadUtil.runDelayed(2, new Runnable() {
                @Override
                public void run() {
                    if (mHeaderBarLayout != null && mHeaderBarLayout.getVisibility() == View.VISIBLE) {
                        mHeaderBarLayout.setExpanded(true, true);
                        mRecyclerView.scrollToPosition(0);
                        // 300 ms after the jump, the pager is told the list is idle.
                        ThreadUtil.runDelayed(2, new Runnable() {
                            @Override
                            public void run() {
                                if (mPageBannerPager != null) {
                                    mPageBannerPager.onParentScrollStateChange(RecyclerView.SCROLL_STATE_IDLE);
                                }
                            }
                        }, 300);
                    } else {
                        mRecyclerView.smoothScrollToPosition(0);
                    }
                }
            }, 180);
            // The key is cleared at once, not after the delayed scroll, so the spinner can stop
            // without waiting.
            onRequestDone(REQUEST_TYPE_LATE_MEME);
        }

        @Override
        public void onFailure(Failure failure) {
            // Both failure kinds show a toast and clear the key, so a failed card load never
            // leaves the spinner running.
            if (failure instanceof NetworkErrorFailure) {
                ToastDispatcher.showShort(AppGlobals.getContext(), getResources().getString(R.string.common_tips_network_error));
            } else {
                ToastDispatcher.showShort(AppGlobals.getContext(), getResources().getString(R.string.common_tips_error));
            }
            onRequestDone(REQUEST_TYPE_LATE_MEME);
        }
    };


    private final AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {
        @Override
        public void onSuccess(List<CardEntity> data) {
            // An empty message closes the footer normally; an empty or null page closes it with
            // the "no more" text.
            String errorMsg = "";
            if (CollectionUtil.isCollectionEmpty(data)) {
                errorMsg = getResources().getString(R.string.common_tips_no_more);
            }
            mRecyclerView.completeLoadMore(errorMsg);
        }

        @Override
        public void onFailure(Failure failure) {
            mRecyclerView.completeLoadMore(getResources().getString(R.string.common_tips_error));
        }
    };

    private void bindViewModel() {
        // Uses the platform's no-argument factory, so TabNewViewModel is built with its default
        // constructor.
        mViewModel = getViewModel((new ViewModelProvider.NewInstanceFactory()), TabNewViewModel.class);
        TabNewViewModel viewModel = mViewModel;
        // Only a UgcCardDataSource gets this fragment as its publish listener, so onPublished can
        // scroll the grid up after a post.
        if (viewModel.cardDataSource != null && viewModel.cardDataSource instanceof UgcCardDataSource) {
            ((UgcCardDataSource) viewModel.cardDataSource).publishListener = this;
        }
        // Each onCreateView replaces the caption source with one bound to this fragment as
        // callback, so caption results reach the current view's fields.
        mViewModel.captionSource = new CaptionSource(this);
        mViewModel.setResetListener(new BaseViewModel.IDataResetListener() {
            @Override
            public void onDataReset() {
                // The reset may be reported off the main thread, so the refresh is posted to the
                // main thread.
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.autoSwipeToRefresh();
                    }
                });
            }
        });
        mViewModel.getLiveData().observe(this, new Observer<List<CardEntity>>() {
            @Override
            public void onChanged(@Nullable List<CardEntity> cardEntities) {
                // A null or empty list is ignored, so the grid and header keep their last content.
                if (!CollectionUtil.isCollectionEmpty(cardEntities)) {
                    // The title stub is inflated once, on the first non-empty list for this view.
                    if (mLatestMemeTv == null) {
                        ViewStub latestMemeStub = mHeaderBarLayout.findViewById(R.id.vs_latest_meme_title);
                        mLatestMemeTv = (TextView) latestMemeStub.inflate();
                    }
                    mCardViewAdapter.submitList(cardEntities);
                    // Resets the load-more footer, which may still show an earlier "no more" or
                    // error text.
                    mRecyclerView.completeLoadMore("");
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
                }
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The flag is set before the view check, so it is already true when a view is created
        // later.
        mIsTabSelected = true;
        if (mHasCreateView) {
            FirstVvReporter.reportOnce("biu.home.head.tab2");
            StatReporter.reportWithSpmClick("102", "biu.home.head.tab2", null, null);
            // An empty grid starts a refresh when the tab is opened.
            if (mCardViewAdapter.isEmpty()) {
                mSwipeRefreshLayout.autoSwipeToRefresh();
            }
            callBackToBannerPagerVisible();

            // The guide check waits 200 ms after selection before it runs.
            ThreadUtil.runDelayed(2, new Runnable() {
                @Override
                public void run() {
                    checkShowGuideTakeVideo();
                }
            }, 200);

            if (!mCardViewAdapter.isEmpty()) {
                // Both ends are -1 when nothing is laid out, and the >= 0 check skips those. The
                // loop stops at the first position past the item count.
                int startPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                int endPosition = mGridLayoutManager.findLastVisibleItemPosition();
                for (int position = startPosition; position <= endPosition; position++) {
                    if (position >= 0) {
                        if (position < mCardViewAdapter.getItemCount()) {
                            CardEntity cardEntity = mCardViewAdapter.getCardAt(position);
                            // Cards already on screen get no new attach callback when the tab is
                            // selected, so they are reported here; mExposureItemList removes
                            // duplicates.
                            statExposureItem(cardEntity);

                            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
                            if (viewHolder instanceof CardViewAdapter.CardViewHolder) {
                                ICardView cardView = ((CardViewAdapter.CardViewHolder) viewHolder).cardView;
                                if (cardView instanceof MemeVideoCardView) {
                                    ((MemeVideoCardView) cardView).startPlayback();
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            // Attached to this fragment's view on every selection; onStop releases it.
            FloatingOperation.getInstance().attach(getView(), "biu.home.head.tab2");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        mIsTabSelected = false;
        if (mHasCreateView) {
            callBackToBannerPagerVisible();
            // Clears the image memory cache each time this tab is left.
            ImageHelper.clearMemory();

            if (!mCardViewAdapter.isEmpty()) {
                int startPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                int endPosition = mGridLayoutManager.findLastVisibleItemPosition();
                // Walks the same visible range as onTabSelected, but only stops video playback.
                for (int position = startPosition; position <= endPosition; position++) {
                    if (position >= 0) {
                        if (position < mCardViewAdapter.getItemCount()) {
                            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);

                            if (viewHolder instanceof CardViewAdapter.CardViewHolder) {
                                ICardView cardView = ((CardViewAdapter.CardViewHolder) viewHolder).cardView;
                                if (cardView instanceof MemeVideoCardView) {
                                    ((MemeVideoCardView) cardView).stopPlayback();
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting always refreshes, whether or not the grid has cards.
        mIsTabSelected = true;
        if (mHasCreateView) {
            mSwipeRefreshLayout.autoSwipeToRefresh();
        }
    }

    private void checkShowGuideTakeVideo() {
        // All four must hold: started, tab selected, no guide dialog open, and the page pager
        // idle.
        if (!mIsStop && mIsTabSelected && !mGuideDialogIsShow && !mIsPageScroll) {
            // The setting defaults to true and is written false right after show, so the guide
            // appears only once per stored settings.
            if (SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).getBoolean("need_show_header_battle_tips", true)) {
                GuideTakeVideoDialog guideTakeVideoDialog = new GuideTakeVideoDialog(getActivity());
                if (getActivity() instanceof GuideMaskView.IGuideMaskListener) {
                    GuideMaskView.IGuideMaskListener guide = (GuideMaskView.IGuideMaskListener) getActivity();
                    // If the activity gives a highlight, the dialog masks it. The first tip is
                    // aligned to the bottom with a margin that puts its bottom edge 38 dp below
                    // the highlight's bottom, assuming the dialog spans the screen height.
                    GuideMaskView.HighLightInfo hlInfo = guide.getHighLightInfo();
                    TextView battle_tip = guideTakeVideoDialog.findViewById(R.id.tv_go_battle_tips);
                    if (hlInfo != null) {
                        guideTakeVideoDialog.addGuideMask(hlInfo);
                        battle_tip.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) battle_tip.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // Example: screen height 1920, highlight bottom 300 and 38 dp = 114 px
                        // give a margin of 1506.
                        layoutParams.bottomMargin = DisplayUtil.getScreenHeight() - hlInfo.rect.bottom - DisplayUtil.dpToPx(38.0F);
                    } else {
                        battle_tip.setVisibility(View.GONE);
                    }
                }

                int[] location = new int[2];
                mTakeVideoBtn.getLocationOnScreen(location);
                // The button's on-screen bounds come from its location plus its size; the captured
                // bitmap drawn at those bounds becomes a second highlight.
                final Rect rect = new Rect(location[0], location[1], location[0] + mTakeVideoBtn.getWidth(), location[1] + mTakeVideoBtn.getHeight());
                Bitmap bitmap = BitmapUtils.captureView(mTakeVideoBtn);
                if (bitmap != null) {
                    GuideMaskView.HighLightInfo hlInfo = GuideMaskView.HighLightInfo.fromBitmap(bitmap, rect);
                    TextView tvTips2 = guideTakeVideoDialog.findViewById(R.id.tv_go_battle_tips2);
                    tvTips2.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tvTips2.getLayoutParams();
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // This puts the second tip's bottom 12 dp above the button's top. Example:
                    // screen 1920, top 1700 and 12 dp = 36 px give a margin of 256.
                    layoutParams2.bottomMargin = DisplayUtil.getScreenHeight() - hlInfo.rect.top + DisplayUtil.dpToPx(12.0F);
                    guideTakeVideoDialog.addGuideMask(hlInfo);
                }
                guideTakeVideoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        mGuideDialogIsShow = true;
                    }
                });
                guideTakeVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mGuideDialogIsShow = false;
                    }
                });
                guideTakeVideoDialog.show();
                SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putBoolean("need_show_header_battle_tips", false);
            }
        }
    }


    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // An empty array, so this fragment subscribes to no module events.
        return new Class[0];
    }

    @Override
    public void onPublished() {
        // Scrolls the grid to the top 600 ms after a post, unless the fragment has been detached
        // by then.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        }, 600);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any nonzero pager state counts as scrolling. The guide is checked again only when the
        // state returns to 0.
        mIsPageScroll = (state != 0);
        if (!mIsPageScroll) {
            checkShowGuideTakeVideo();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder, CardEntity entity) {
        // Attach events are reported only while the tab is selected; cards seen while it was
        // hidden are caught in onTabSelected.
        if (holder != null && holder.itemView != null && entity != null && mIsTabSelected) {
            statExposureItem(entity);
        }
    }

    private void statExposureItem(CardEntity entity) {
        if (entity != null) {
            String itemId = entity.getItemId();
            // Reporting is skipped for empty ids and for ids already recorded; the contains check
            // walks the whole list.
            if (!StringUtil.isEmpty(itemId) && !mExposureItemList.contains(itemId)) {
                String recoId = entity.getRecoId();
                Map<String, String> params = new HashMap<>();
                params.put("item_id", itemId);
                if (StringUtil.isNotEmpty(recoId)) {
                    params.put("reco_id", recoId);
                }
                params.put("spm", "biu.home.tab2.list");
                // After a successful send, the id is recorded so later attaches of the same card
                // are not reported again.
                StatReporter.uploadLogServer("102", "2201", params);
                mExposureItemList.add(itemId);
            }
        }
    }

    @Override
    public void onCaptionThisDone(int loadType, List<CaptionThisBean> beans) {
        // A loadType of 1 never clears a pending key. It is ignored when empty, or when the strip
        // already has items, so it cannot overwrite shown data. Any other loadType clears the
        // caption key first.
        if (loadType == 1) {
            if (CollectionUtil.isCollectionEmpty(beans)
                    || mCaptionThisAdapter != null && mCaptionThisAdapter.getItemCount() > 0) {
                return;
            }
        } else {
            onRequestDone(REQUEST_TYPE_CAPTION_THIS);
        }
        // Non-empty data inflates the section the first time, or shows it again if it was hidden.
        if (!CollectionUtil.isCollectionEmpty(beans)) {
            if (mCaptionThisContentView == null) {
                initCaptionThis();
            } else {
                mCaptionThisContentView.setVisibility(View.VISIBLE);
            }

            mCaptionThisAdapter.setCaptions(beans);
            mCaptionThisRecyclerView.scrollToPosition(0);
            // The tip line shows the first bean's parent caption.
            mCaptionThisTipTv.setText(beans.get(0).getParentCaption());
            mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
        } else if (loadType == 2) {
            if (mCaptionThisContentView != null) {
                mCaptionThisContentView.setVisibility(View.GONE);
                mCaptionThisAdapter.setCaptions(beans);
            }
        }
    }

    @Override
    public void onTrendingTopicDone(int loadType, List<TrendingTopicBean> beans) {
        // Follows the same cache, key and show-or-hide rules as onCaptionThisDone, for the
        // trending topics section.
        if (loadType == 1) {
            if (CollectionUtil.isCollectionEmpty(beans)
                    || mTrendingTopicAdapter != null
                    && mTrendingTopicAdapter.getItemCount() > 0) {
                return;
            }
        } else {
            onRequestDone(REQUEST_TYPE_TRENDING_TOPIC);
        }

        if (!CollectionUtil.isCollectionEmpty(beans)) {
            if (mTrendingTopicContentView == null) {
                initTrendingTopic();
            } else {
                mTrendingTopicContentView.setVisibility(View.VISIBLE);
            }
            mTrendingTopicAdapter.setTrendingTopics(beans);
            mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
        } else if (loadType == 2) {
            if (mTrendingTopicContentView != null) {
                mTrendingTopicContentView.setVisibility(View.GONE);
                mTrendingTopicAdapter.setTrendingTopics(beans);
            }
        }
    }

    /**
     * Example: a refresh adds three keys. The card result leaves two, so nothing happens. When the
     * caption and trending results arrive, the set empties, the spinner stops and a layer is
     * chosen. Removing a missing key changes nothing, so a repeated call only runs the check
     * again.
     */
    void onRequestDone(String type) {
        mRequestingSet.remove(type);
        if (mRequestingSet.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Only when the grid and both header sections are all empty does this show the error
            // layer while offline, or the empty layer otherwise; any content shows the content
            // layer.
            if (mCardViewAdapter.isEmpty()
                    && (mCaptionThisAdapter == null || mCaptionThisAdapter.getItemCount() <= 0)
                    && (mTrendingTopicAdapter == null || mTrendingTopicAdapter.getItemCount() <= 0)) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
                } else {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                }
            } else {
                mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
            }
        }
    }
}
