/*
 * Runs the home Biu tab as a vertically paged video feed inside a swipe-to-refresh layout that
 * switches between loading, content, empty and error layers. The parent fragment supplies the
 * video list view and mCardEntities, while this class drives pull-to-refresh through the view
 * model's data source and reacts to tab, drawer and page changes. A pinned top video, usually from
 * a push, is held in mTopVideoData until it can be placed first: either from the local push cache
 * on a background thread or by a refresh that sends its id as top_item_id. Refresh and insert
 * results then clear that pending value, report push timing stats and scroll back to position 0.
 */
package com.elrinix.biubiu.features.homepage.content.tab_biu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.performance.DeviceLevel;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CacheCardEntity;
import com.elrinix.biubiu.features.base.card.datasource.CardDataSourceImpl;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.TabCache;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.homepage.IDrawerListener;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.biubiu.features.videopage.view.BaseVideoPageFragment;
import com.elrinix.biubiu.features.videopage.view.NewVideoPageItemView;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.operation.floating.FloatingOperation;
import com.elrinix.biubiu.push.PushCache;
import com.elrinix.biubiu.push.PushStats;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Biu 主 tab，对应 CardDataSourceType.HOME_TAB_BIU 类型
 */

public class TabBiuBiuFragment extends BaseVideoPageFragment implements TabLayout.OnTabSelectedListener, IDrawerListener {

    /**
     * Assigned only in onCreateView, so it is null before the view exists; insertTopVideo and
     * autoSwipeToRefresh check for that.
     */
    RocketSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True by default and read only in onCreateView, so the setter takes effect only when called
     * before the view is created.
     */
    private boolean mNeedAutoRefreshOnCreate = true;
    private boolean mIsTabSelected;
    /**
     * Item id that was playing when the last pull-to-refresh started; after a successful refresh
     * that item is removed from the list and from the tab cache.
     */
    private String mDeleteItemId;
    StringPair mTopVideoData; //保存因正在刷新列表而暂未插入的置顶视频数据

    /**
     * Receives the result of a pull-to-refresh started by onCreateView's refresh listener, bound
     * to this fragment's lifecycle through LifecycleBoundAsyObserver.
     */
    private final AsyObserverAdapter<List<CardEntity>> mRefreshNewObserver = new AsyObserverAdapter<List<CardEntity>>() {
        @Override
        public final void onSuccess(List<CardEntity> list) {
            mSwipeRefreshLayout.setRefreshing(false);
            // The empty layer appears only when both the response and the existing list are empty;
            // an empty response over existing cards takes the else branch and keeps the content.
            if (CollectionUtil.isCollectionEmpty(list) && isCardEntitiesEmpty()) {
                mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
            } else {
                if (mTopVideoData != null) {
                    PushStats.recordTime(mTopVideoData, "step_push_request_ui_done");
                    PushStats.reportStats(mTopVideoData);
                }
                // Removes the item that was playing when the refresh began, so it does not stay in
                // the refreshed list.
                deleteCurrentItem();
                //自动滚动到第一个视图位置
                ThreadUtil.postDelayed(2, new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(0);
                    }
                }, 60L);
                // Clearing the pending top video here means the next refresh will not send
                // top_item_id again.
                mTopVideoData = null;
            }
        }

        @Override
        public final void onFailure(Failure failure) {
            mSwipeRefreshLayout.setRefreshing(false);
            // The error layer is shown only when nothing is loaded; with cards on screen the list
            // stays and only a toast appears.
            if (isCardEntitiesEmpty()) {
                mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
            }
            Context context = AppGlobals.getContext();
            // Network failures get the network-specific tip; every other failure gets the generic
            // error tip.
            if (failure instanceof NetworkErrorFailure) {
                ToastDispatcher.showShort(context, context.getString(R.string.common_tips_network_error));
            } else {
                ToastDispatcher.showShort(context, context.getString(R.string.common_tips_error));
            }
            RocketsServerLog.info("TabBiuBiuFragment",
                    "TabBiuBiuFragment onFail-" + failure.code + ", msg=" + failure.message);
            // The pending top video is dropped on failure too, so the next refresh does not
            // request it again.
            mTopVideoData = null;
        }
    };

    public TabBiuBiuFragment() {
    }

    public void setNeedAutoRefreshOnCreate(boolean needAutoRefreshOnCreate) {
        this.mNeedAutoRefreshOnCreate = needAutoRefreshOnCreate;
    }

    @Override
    protected boolean isEnableLoadTips() {
        return true;
    }

    //下拉刷新后删除当前视频
    final void deleteCurrentItem() {
        // Removes only the first entity whose id matches mDeleteItemId, from both the view model's
        // data source and TabCache. Returns early when the list is empty or no id was recorded,
        // and does nothing when no card matches. With a null data source the loop still stops at
        // the match without deleting.
        if (CollectionUtil.isCollectionEmpty(mCardEntities) || StringUtil.isEmpty(mDeleteItemId)) {
            return;
        }

        for (CardEntity entity : mCardEntities) {
            String id = entity.getItemId();
            if (!StringUtil.isEmpty(id) && StringUtil.isEqual(id, mDeleteItemId)) {
                VideoPageViewModel viewModel = this.mViewModel;
                if (viewModel.dataSource != null) {
                    viewModel.dataSource.deleteLocal(entity); //删除数据源当前视频
                    TabCache.getInstance().removeEntities(entity); //删除缓存当前视频
                }
                break;
            }
        }
    }

    /**
     * Short snackbar anchored to the refresh layout, with a white background and the caller's text
     * colour set on the snackbar's own text view.
     */
    private void showSnackText(String tips, int textColor) {
        Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, tips, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        TextView txtTips = view.findViewById(R.id.snackbar_text);
        txtTips.setTextColor(textColor);
        view.setBackgroundColor(Color.WHITE);
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; its fl_common_layer_main frame receives the parent fragment's
        // list view below.
        View rootView = inflater.inflate(R.layout.homepage_biubiu_tabpage, null);
        FrameLayout flContent = rootView.findViewById(R.id.fl_common_layer_main);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Starts on the loading layer; onUpdateData, onDataEmpty or the refresh observer later
        // switch to content, empty or error.
        mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_loading);

        //main内容 BaseVideoPageFragment
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's list view becomes the content layer: it gets the content layer id, fills
        // the frame, and is registered with the refresh layout so switchLayer with the content id
        // can show it.
        contentView.setId(R.id.common_layer_id_content);
        flContent.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)); //添加内容
        mSwipeRefreshLayout.addLayerView(R.id.common_layer_id_content, contentView); //添加内容视图

        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                HashMap<String, String> extraParams = null;
                // Records the item playing now, so mRefreshNewObserver can delete it once new data
                // arrives.
                mDeleteItemId = mCurrentItemId;

                String itemId = mTopVideoData != null ? mTopVideoData.first : null;
                VideoPageViewModel viewModel = mViewModel;
                // Sends a request only when the view model is not exhausted and a data source
                // exists; otherwise the listener returns without loading.
                if (!viewModel.exhausted && viewModel.dataSource != null) {
                    AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                    //携带置顶视频id请求新数据
                    if (StringUtil.isNotEmpty(itemId)) {
                        extraParams = new HashMap<>(1);
                        extraParams.put("top_item_id", itemId);
                    }
                    // Aspect.PRE asks for data ahead of the current list. With a pending top video
                    // the request carries its id, e.g. pending id "v1" gives extraParams
                    // {top_item_id=v1}; with none, extraParams stays null.
                    CardDataSourceImpl.LoadRequest params = new CardDataSourceImpl.LoadRequest(Aspect.PRE);
                    params.extraParams = extraParams;
                    viewModel.dataSource.loadData(params,
                            new LifecycleBoundAsyObserver(TabBiuBiuFragment.this, mRefreshNewObserver));
                }
            }
        });

        // A top video stored by insertTopVideo before the view existed is handled here: a push
        // source is inserted from the push cache, any other case starts an automatic refresh whose
        // request will carry its id.
        if (mNeedAutoRefreshOnCreate) {
            if (mTopVideoData != null && StringUtil.isEqual("push", mTopVideoData.second)) {
                getPushCacheInsert(mTopVideoData);
            } else {
                autoSwipeToRefresh();
            }
        }

        // 低端机延迟拉取热点数据
        VideoPageViewModel viewModel = mViewModel;
        // Low-end devices run InsertCacheTask 2000 ms later through ThreadUtil; other devices run
        // it inline during view creation. The device level is also recorded for startup metrics,
        // "0" for low-end and "1" otherwise.
        long prefetchDelayed = DeviceLevel.isLowEnd() ? 2000L : 0L;
        StartupMetrics.putExtra("level_device", DeviceLevel.isLowEnd() ? "0" : "1");
        Runnable prefetchTask = new VideoPageViewModel.InsertCacheTask(viewModel);
        if (prefetchDelayed == 0L) {
            prefetchTask.run();
        } else {
            ThreadUtil.postDelayed(2, prefetchTask, prefetchDelayed);
        }

        //BIU Tab创建完成
        PushStats.recordTime(mTopVideoData, "step_biu_tab_create");

        return rootView;
    }

    @Override
    protected int getStyle() {
        return 2;
    }

    @Override
    protected void onUpdateData() {
        // After the parent updates the list, the spinner stops and the content layer is shown.
        super.onUpdateData();

        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
    }

    @Override
    protected void onDataEmpty(boolean isError) {
        mSwipeRefreshLayout.setRefreshing(false);
        // Switches to empty only from the content or loading layer, so an error layer already on
        // screen is kept.
        boolean needSwitchLayer = mSwipeRefreshLayout.getCurrentLayerId() == R.id.common_layer_id_content
                || mSwipeRefreshLayout.getCurrentLayerId() == R.id.common_layer_id_loading;
        if (needSwitchLayer) {
            mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        //F_tab1_会话_显示
        StatReporter.reportWithSpmClick("102", "biu.home.head.tab1", null, null);

        // The flag is set before the mHasCreateView check, so selection is recorded even when the
        // view is not built yet.
        mIsTabSelected = true;

        if (!this.mHasCreateView) {
            return;
        }
        // Selecting the tab with no cards starts a refresh; with cards it keeps the current list.
        if (isCardEntitiesEmpty()) {
            mSwipeRefreshLayout.autoSwipeToRefresh();
        }

        //切换到TAB1后操作
        mVideoPageLayout.onTabSelectedChange(true);

        //悬浮按钮展示
        FloatingOperation.getInstance().attach(getView(), "biu.home.head.tab1");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        mIsTabSelected = false;

        if (!this.mHasCreateView) {
            return;
        }
        mVideoPageLayout.onTabSelectedChange(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The floating operation is attached here and in onTabSelected, and released in onStop.
        FloatingOperation.getInstance().attach(getView(), "biu.home.head.tab1");
    }

    @Override
    public void onStop() {
        super.onStop();

        FloatingOperation.getInstance().release();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the tab triggers a refresh whenever the view exists, regardless of what is
        // loaded.
        mIsTabSelected = true;

        if (!this.mHasCreateView) {
            return;
        }
        autoSwipeToRefresh();
    }

    /**
     * Posts the refresh to the main thread, which lets getPushCacheInsert call it from its
     * background task; the null check covers calls made before onCreateView.
     */
    private void autoSwipeToRefresh() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.autoSwipeToRefresh();
                }
            }
        });
    }

    @Override
    public void onPageSelected(NewVideoPageItemView targetView, int position) {
        // Saved before the super call because the code reads mPosition after it as the new index.
        int preIndex = mPosition; // 要先存一下
        super.onPageSelected(targetView, position);

        // Moving forward by exactly one page prefetches two pages ahead: going from 3 to 4
        // prefetches index 6. Jumps and backward moves skip this.
        if (preIndex >= 0 && preIndex == position - 1) {
            VideoPageViewModel.prefetchAt(position + 2,
                    mCardEntities);
        }

        // 位置0进行预请求；位置非0，清除数据
        if (this.mPosition == 0) {
            // On the first page a preload of earlier data is scheduled 8000 ms later, using the
            // item id current when it runs, not when it was scheduled. Leaving page 0 for another
            // page clears preloaded data instead.
            ThreadUtil.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    VideoPageViewModel viewModel = mViewModel;
                    String itemId = mCurrentItemId;
                    if (viewModel.dataSource != null) {
                        viewModel.dataSource.preloadData(itemId, Aspect.PRE, new VideoPageViewModel.PrefetchFirstObserver(viewModel));
                    }
                }
            }, 8 * 1000);
        } else {
            if (preIndex == 0) {
                VideoPageViewModel viewModel = mViewModel;
                if (viewModel.dataSource != null) {
                    viewModel.dataSource.clearPreLoadData();
                }
            }
        }
    }

    @Override
    public void onDrawerStateChange(boolean isOpen) {
        // The video layout is stopped while the drawer is open and resumed when it closes.
        if (isOpen) {
            mVideoPageLayout.onStop();
        } else {
            mVideoPageLayout.onResume();
        }
    }

    /**
     * 插入push-TopVideo数据
     *
     * @param topVideoData StringPair.first: itemId
     *                     StringPair.second: source
     */
    public void insertTopVideo(StringPair topVideoData) {
        if (topVideoData == null) {
            return;
        }
        String itemId = topVideoData.first;
        if (StringUtil.isEmpty(itemId)) {
            return;
        }
        String source = topVideoData.second;
        // Three cases: the item already playing is only reported and, for a push source, removed
        // from the push cache; while a refresh is running the item opens in a separate video page;
        // otherwise it is stored in mTopVideoData and inserted from the push cache or fetched by a
        // new refresh.
        if (StringUtil.isEqual(mCurrentItemId, itemId)) {
            //当前正在播放相同id的视频，直接上报播放行为
            StatReporter.reportPlayOrShare(false, true, source);
            //删除本地push缓存视频
            if (StringUtil.isEqual("push", source)) {
                PushCache.deleteCache(itemId);
            }
        } else {
            if (mSwipeRefreshLayout != null) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    //正在下拉刷新的过程中，则跳转到视频页面播放
                    VideoPageHelper.openVideoPageWithItem(null, String.valueOf(itemId));
                    // The first reportPlayOrShare flag is true only in this branch, where the item
                    // opens in a separate page.
                    StatReporter.reportPlayOrShare(true, true, source);
                } else {
                    mTopVideoData = topVideoData;//暂存待刷新插入的TopVideo
                    if (StringUtil.isEqual("push", source)) {
                        getPushCacheInsert(topVideoData);
                    } else {
                        //下拉刷新拉取TopVideo数据
                        autoSwipeToRefresh();
                    }
                    StatReporter.reportPlayOrShare(false, true, source);
                }
            } else {
                //mSwipeRefreshLayout还未初始化完成
                mTopVideoData = topVideoData;//暂存待刷新插入的TopVideo
                // Before the view exists the item is only stored; onCreateView picks it up when
                // auto refresh is enabled.
                StatReporter.reportPlayOrShare(false, true, source);
            }
        }
    }

    /**
     * Runs on a background executor. Times the push cache read as lp_tm and records insert_state
     * as "0" when the item is not cached, "1" when cards are inserted, and "-1" when neither the
     * list nor the tab cache has cards; the "0" and "-1" paths fall back to autoSwipeToRefresh.
     */
    private void getPushCacheInsert(final StringPair pair) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                PushStats.recordTime(pair, "step_handle_push_msg");

                long lastPassTm = System.currentTimeMillis();
                final String id = pair.first;
                CardBean cardBean = PushCache.readCache(id);
                lastPassTm = System.currentTimeMillis() - lastPassTm;
                PushStats.recordExtra(pair, "lp_tm", String.valueOf(lastPassTm));

                if (cardBean == null) {
                    // 缓存中没有该视频，直接下拉刷新，状态码记录为0
                    PushStats.recordExtra(pair, "insert_state", "0");
                    autoSwipeToRefresh();
                } else {
                    // The cached bean becomes a card of the HOME_TAB_BIU source type and group, so
                    // it can sit in this tab's list.
                    CardEntity pushCardEntity = new CardEntity();
                    pushCardEntity.setSourceType(CardDataSourceType.HOME_TAB_BIU.key);
                    pushCardEntity.setGroupId(CardDataSourceType.HOME_TAB_BIU.groupId);
                    pushCardEntity.setItemId(cardBean.getId());
                    pushCardEntity.setItemType(cardBean.getItemType());
                    pushCardEntity.setStyleType(cardBean.getStyleType());
                    pushCardEntity.setCardBean(cardBean);

                    // With cards already loaded, only the push card is inserted at the top.
                    if (!isCardEntitiesEmpty()) {
                        // 插入队首
                        mViewModel.insertCards(new TopVideoObserver(pair), pushCardEntity);
                        PushStats.recordExtra(pair, "insert_state", "1");
                        PushStats.recordTime(pair, "step_push_cache_insert_done");
                    } else { //列表为空，直接查缓存
                        lastPassTm = System.currentTimeMillis();
                        TabCache tabCache = TabCache.getInstance();
                        // With an empty list, the tab's cached cards are read straight from the
                        // TabCache DAO for its source type, and this lookup is timed as lc_tm.
                        List<CacheCardEntity> cacheEntities = tabCache.dao.getAll(tabCache.sourceType);
                        List<CardEntity> cardEntities;
                        if (CollectionUtil.isCollectionEmpty(cacheEntities)) {
                            cardEntities = null;
                        } else {
                            cardEntities = CacheCardEntity.createByCacheEntityList(
                                    cacheEntities.toArray(new CacheCardEntity[0]));
                            if (CollectionUtil.isCollectionEmpty(cardEntities)) {
                                cardEntities = null;
                            } else {
                                //移除cache中重复推送的item push视频
                                for (int i = cardEntities.size() - 1; i >= 0; i--) {
                                    // Walks backwards so removals do not shift indexes still to be
                                    // visited; cached copies of the pushed item are dropped so it
                                    // appears once, at the front.
                                    CardEntity entity = cardEntities.get(i);
                                    if (StringUtil.isEqual(entity.getItemId(), id)) {
                                        cardEntities.remove(entity);
                                    }
                                }
                            }
                        }
                        lastPassTm = System.currentTimeMillis() - lastPassTm;
                        PushStats.recordExtra(pair, "lc_tm", String.valueOf(lastPassTm));

                        if (CollectionUtil.isCollectionEmpty(cardEntities)) {
                            PushStats.recordExtra(pair, "insert_state", "-1");
                            autoSwipeToRefresh(); //缓存为空就触发下拉
                        } else {
                            //插到列表队首
                            cardEntities.add(0, pushCardEntity);
                            // The push card is put in front of the cached cards, e.g. cached [a,
                            // b] with push card p gives [p, a, b] for insertCards.
                            mViewModel.insertCards(new TopVideoObserver(pair), cardEntities.toArray(new CardEntity[0]));
                            PushStats.recordExtra(pair, "insert_state", "1");
                            PushStats.recordTime(pair, "step_push_cache_insert_done");
                        }
                    }
                }
            }
        });
    }

    /**
     * Result of mViewModel.insertCards for a pushed top video; the success value is cast to
     * boolean and only true counts as inserted.
     */
    final class TopVideoObserver extends AsyObserverAdapter {

        private StringPair topVideoData;

        public TopVideoObserver(StringPair data) {
            topVideoData = data;
        }

        @Override
        public final void onSuccess(Object o) {
            if ((boolean) o) {
                PushStats.recordTime(topVideoData, "step_push_cache_ui_done");
                PushStats.reportStats(topVideoData);

                // Compared by reference: only the insert started for the pair still pending clears
                // it and scrolls to the top, so an older insert finishing late leaves a newer
                // pending video in place.
                if (topVideoData == mTopVideoData) {
                    mTopVideoData = null;
                    //自动滚动到第一个视图位置
                    ThreadUtil.postDelayed(2, new Runnable() {
                        @Override
                        public void run() {
                            scrollToPosition(0);
                        }
                    }, 60L);
                }
            }
        }

        /**
         * A failed insert does nothing here, leaving mTopVideoData set.
         */
        @Override
        public final void onFailure(Failure failure) {

        }
    }
}
