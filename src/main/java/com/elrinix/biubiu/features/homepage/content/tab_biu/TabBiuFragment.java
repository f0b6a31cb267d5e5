/*
 * Shows one home tab as a two-column grid of cards and drives its loading through
 * TabBiuViewModel's card data source. Pull-to-refresh asks the source for Aspect.PRE data, and
 * reaching the list end asks for Aspect.NEXT. The cards reach the adapter only through the view
 * model's LiveData observer, which also switches between the content and empty layers. The
 * per-request observers only stop the indicator, show the empty or error layer, scroll or set the
 * load-more hint. onCreateView builds the views and adapter before bindViewModel, so every later
 * callback, including the tab callbacks, relies on mCardViewAdapter, mRecyclerView and mViewModel
 * already being set.
 */
package com.elrinix.biubiu.features.homepage.content.tab_biu;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.CardViewFactory;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.InvalidVerCardView;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.homepage.content.cards.ListCardView;
import com.elrinix.biubiu.features.homepage.content.cards.MemeVideoCardView;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.GridSpaceDecoration;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;
import java.util.Locale;

public class TabBiuFragment extends BaseLifecycleFragment implements TabLayout.OnTabSelectedListener {

    /**
     * Holds the content, empty and error layers, switched by id, and also anchors the snackbars.
     */
    RocketSwipeRefreshLayout mSwipeRefreshLayout;

    AutoLoadMoreRecycleView mRecyclerView;

    CardViewAdapter mCardViewAdapter;

    private TabBiuViewModel mViewModel;

    /**
     * Shared by every refresh request; the new cards themselves arrive through the LiveData
     * observer, so this handles only the indicator, the layers and the scroll.
     */
    private final AsyObserverAdapter<List<CardEntity>> mRefreshNewObserver = new AsyObserverAdapter<List<CardEntity>>() {
        @Override
        public final void onSuccess(List<CardEntity> data) {

            mSwipeRefreshLayout.setRefreshing(false);

            // Checks the adapter, not the returned data, so the empty layer appears only when
            // nothing at all is shown.
            if (mCardViewAdapter.isEmpty()) {
                mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
            } else {
                // Scrolls to the top after 160 ms so that cards added at the head by a PRE load
                // come into view.
                ThreadUtil.postDelayed(2, new Runnable() {
                    @Override
                    public final void run() {
                        mRecyclerView.smoothScrollToPosition(0);
                    }
                }, 160L);
            }
        }
        @Override
        public final void onFailure(Failure failure) {
            mSwipeRefreshLayout.setRefreshing(false);

            // When cards are already shown they stay visible, and only the snackbar reports the
            // failure.
            if (mCardViewAdapter.isEmpty()) {
                // 整个列表都是空的，显示特定的FailView
                mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
            }

            // Network failures get their own message; every other failure gets the generic one.
            if (failure instanceof NetworkErrorFailure) {
                showSnackText(getResources().getString(R.string.common_tips_network_error), Color.RED);
            } else {
                showSnackText(getResources().getString(R.string.common_tips_error), Color.RED);
            }
        }
    };

    /**
     * Ends each load-more request: an empty or null result passes the no-more text as the hint,
     * and any other result passes "".
     */
    private final AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {
        @Override
        public final void onSuccess(List<CardEntity> cardEntities) {
            String hint = "";
            if (CollectionUtil.isCollectionEmpty(cardEntities)) {
                hint = getResources().getString(R.string.common_tips_no_more);
            }
            mRecyclerView.completeLoadMore(hint);
        }
        @Override
        public final void onFailure(Failure failure) {
            mRecyclerView.completeLoadMore(getResources().getString(R.string.common_tips_error));
        }
    };


    /**
     * Shows a short snackbar on the swipe layout, with text in the given color on a white
     * background.
     */
    final void showSnackText(String msg, int color) {
        Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, msg, Snackbar.LENGTH_SHORT);
        View snackView = snackbar.getView();
        ((TextView) snackView.findViewById(R.id.snackbar_text)).setTextColor(color);
        snackView.setBackgroundColor(Color.WHITE);
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout_ attributes are not applied.
        View root = inflater.inflate(R.layout.homepage_content_tabpage, null);
        mSwipeRefreshLayout = (RocketSwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // DataSource直接获取新的数据并补充到队头
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                // Each refresh wraps the one shared observer in a new LifecycleBoundAsyObserver
                // tied to this fragment.
                mViewModel.cardDataSource.loadData(Aspect.PRE, new LifecycleBoundAsyObserver<>(TabBiuFragment.this, mRefreshNewObserver));
            }
        });

        // The content view must be set up first, because bindViewModel ends by starting a refresh
        // and its LiveData observer uses the adapter and the recycler view.
        initContentView();
        bindViewModel();

        return root;
    }

    /**
     * Zero durations for add, change, move and remove make list updates appear at once, without
     * animation.
     */
    private void closeDefaultAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
    }

    private void initContentView() {
        // The content layer id names the recycler view itself inside the swipe layout.
        mRecyclerView = mSwipeRefreshLayout.findViewById(R.id.common_layer_id_content);

        closeDefaultAnimator(mRecyclerView);

        CardViewFactory cardViewFactory = new CardViewFactory() {
            @Override
            protected final void initCardView(ICardView cardView) {
                // Every card view gets the same prefix; with 1 the format gives
                // "biu.home.tab1.list_".
                cardView.setSpmPrefix(String.format(Locale.getDefault(), "biu.home.tab%d.list_", 1));
            }
        };
        // View types 1, 2 and -100 are the ones the view model's interceptor checks or returns, so
        // a card it marks incomplete falls back to the -100 view.
        cardViewFactory.registerCardView(1, ListCardView.class);
        cardViewFactory.registerCardView(2, MemeVideoCardView.class);
        cardViewFactory.registerCardView(-100, InvalidVerCardView.class); // 不支持的Card

        mCardViewAdapter = new CardViewAdapter(cardViewFactory);
        mRecyclerView.setAdapter(mCardViewAdapter);
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public final void onLoadMore() {
                // DataSource获取新的数据并补充到队尾
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                mViewModel.cardDataSource.loadData(Aspect.NEXT, new LifecycleBoundAsyObserver<>(TabBiuFragment.this, mLoadMoreObserver));
            }
        });

        // The span count is 2 and items normally take 1 span, so cards sit two per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // 类型为 -1000 的项独占一行
                return mRecyclerView.getAdapter().getItemViewType(position) == -1000 ? 2 : 1;
            }
        });
        layoutManager.setInitialPrefetchItemCount(6);
        mRecyclerView.setLayoutManager(layoutManager);

        // Gaps of 2 dp between columns and 12 dp between rows, converted to pixels.
        int middleSpace = DisplayUtil.dpToPx(2.0F);
        int verticalSpace = DisplayUtil.dpToPx(12.0F);
        mRecyclerView.addItemDecoration(new GridSpaceDecoration(middleSpace, verticalSpace));
    }

    private void bindViewModel() {
        // NewInstanceFactory builds the view model through its no-argument constructor.
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), TabBiuViewModel.class);

        // 数据源整体重置时重新刷新
        mViewModel.setResetListener(new BaseViewModel.IDataResetListener() {
            @Override
            public final void onDataReset() {
                // The UI call is posted to the main thread because it touches views.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        mSwipeRefreshLayout.autoSwipeToRefresh();
                    }
                });
            }
        });

        // An empty or null list only switches to the empty layer and is not submitted. A non-empty
        // list shows the content layer, replaces the adapter's list and clears the load-more hint.
        mViewModel.getLiveData().observe(this, new Observer<List<CardEntity>>() {
            @Override
            public final void onChanged(@Nullable List<CardEntity> cardEntityList) {
                mSwipeRefreshLayout.setRefreshing(false);

                if (CollectionUtil.isCollectionEmpty(cardEntityList)) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                } else {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
                    mCardViewAdapter.submitList(cardEntityList);
                    mRecyclerView.completeLoadMore("");
                }
            }
        });

        // Starts the first load once the views and the view model are both set up.
        mSwipeRefreshLayout.autoSwipeToRefresh();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // 切换过来且列表为空时刷新一下
        if (mCardViewAdapter.isEmpty()) {
            mSwipeRefreshLayout.autoSwipeToRefresh();
        }
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
    /**
     * Reselecting the tab always refreshes, whatever the list holds.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        mSwipeRefreshLayout.autoSwipeToRefresh();
    }

    /**
     * Returns an empty array, so no module event types are declared.
     */
    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {

        return new Class[0];
    }
}
