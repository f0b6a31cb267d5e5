/*
 * Shows the challenge tab as a vertical list of cards with pull-to-refresh and automatic
 * load-more. The view model's live data pushes the whole card list into the adapter. Refresh and
 * load-more requests go straight to the view model's data source, with separate observers that
 * only stop spinners, switch layers and show tips. The views must exist before bindViewModel runs,
 * because the live-data callback and the first autoSwipeToRefresh use mSwipeRefreshLayout,
 * mRecyclerView and mCardViewAdapter. Selecting the tab refreshes only when no cards are shown,
 * while reselecting it always refreshes.
 */
package com.elrinix.biubiu.features.homepage.content.tab_challenge;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.CardViewFactory;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.InvalidHorCardView;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.homepage.content.tab_challenge.card.ChallengeCardView;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;

/**
 * Des：挑战模块
 */
public class TabChallengeFragment extends BaseLifecycleFragment implements TabLayout.OnTabSelectedListener {

    private RocketSwipeRefreshLayout mSwipeRefreshLayout;
    private AutoLoadMoreRecycleView mRecyclerView;
    private CardViewAdapter mCardViewAdapter;

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // An empty array declares no module event classes for this fragment.
        return new Class[0];
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_content_tabpage, null);
        mSwipeRefreshLayout = (RocketSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A pull refresh must start on the main thread. It asks for Aspect.PRE data, and
                // the result goes to mRefreshNewObserver wrapped so it is bound to this fragment's
                // lifecycle.
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                mViewModel.dataSource.loadData(Aspect.PRE, new LifecycleBoundAsyObserver(TabChallengeFragment.this, mRefreshNewObserver));
            }
        });
        // initContentView must come after mSwipeRefreshLayout is assigned, because it finds the
        // list inside it. bindViewModel comes last because its first refresh and live-data updates
        // need the adapter.
        initContentView();
        bindViewModel();
        return view;
    }

    private void initContentView() {
        // The list is looked up by the content layer id, the same id later passed to switchLayer
        // to show it.
        mRecyclerView = (AutoLoadMoreRecycleView) mSwipeRefreshLayout.findViewById(R.id.common_layer_id_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setInitialPrefetchItemCount(3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // -100：没有内容的挑战卡片
        CardViewFactory cardViewFactory = new CardViewFactory();
        // Type 0 is the type ChallengeCardView reports and the view model's matcher yields. The
        // interceptor turns challenge cards with no items into -100, which is drawn with
        // InvalidHorCardView.
        cardViewFactory.registerCardView(0, ChallengeCardView.class);
        cardViewFactory.registerCardView(-100, InvalidHorCardView.class);

        mCardViewAdapter = new CardViewAdapter(cardViewFactory);
        mRecyclerView.setAdapter(mCardViewAdapter);
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                // Load-more asks the same data source for Aspect.NEXT data and reports to
                // mLoadMoreObserver.
                mViewModel.dataSource.loadData(Aspect.NEXT, new LifecycleBoundAsyObserver(TabChallengeFragment.this, mLoadMoreObserver));
            }
        });
    }

    /**
     * This is assigned in bindViewModel, and both the refresh and load-more listeners read it, so
     * neither may fire before then.
     */
    private TabChallengeViewModel mViewModel;

    private void bindViewModel() {
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), TabChallengeViewModel.class);
        // Each emission is the full list. A null or empty list shows the empty layer. Otherwise
        // the list is submitted and completeLoadMore("") ends any pending load-more without a tip.
        mViewModel.getLiveData().observe(this, new Observer<List<CardEntity>>() {
            @Override
            public final void onChanged(@Nullable List<CardEntity> cardBeans) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (CollectionUtil.isCollectionEmpty(cardBeans)) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                } else {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
                    mCardViewAdapter.submitList(cardBeans);
                    mRecyclerView.completeLoadMore("");
                }
            }
        });
        mViewModel.setResetListener(new BaseViewModel.IDataResetListener() {
            @Override
            public final void onDataReset() {
                // autoSwipeToRefresh touches views, so it is posted to the main thread whatever
                // thread reports the reset.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        mSwipeRefreshLayout.autoSwipeToRefresh();
                    }
                });
            }
        });

        // Starts the first load as soon as the view model is bound.
        mSwipeRefreshLayout.autoSwipeToRefresh();
    }

    /**
     * The list reaches the adapter through live data, not here. This observer decides from the
     * adapter's current contents, so the outcome depends on what live data has already submitted.
     */
    private final AsyObserverAdapter<List<CardEntity>> mRefreshNewObserver = new AsyObserverAdapter<List<CardEntity>>() {
        @Override
        public final void onSuccess(List<CardEntity> list) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (mCardViewAdapter.isEmpty()) {
                mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
            } else {
                mRecyclerView.scrollToPosition(0);
            }
        }

        @Override
        public final void onFailure(Failure failure) {
            mSwipeRefreshLayout.setRefreshing(false);
            // The error layer replaces the list only when nothing is shown. Existing cards stay
            // visible, and the snackbar alone reports the failure.
            if (mCardViewAdapter.isEmpty()) {
                mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
            }
            // A NetworkErrorFailure gets the network-specific text and any other failure gets the
            // generic text, both in red.
            if (failure instanceof NetworkErrorFailure) {
                showSnackText(getResources().getString(R.string.common_tips_network_error), Color.RED);
            } else {
                showSnackText(getResources().getString(R.string.common_tips_error), Color.RED);
            }
        }
    };

    private final AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {

        @Override
        public final void onSuccess(List<CardEntity> list) {
            // An empty tip makes completeLoadMore show nothing. A null or empty page gets the "no
            // more" text instead.
            String toastTips = "";
            if (CollectionUtil.isCollectionEmpty(list)) {
                toastTips = getResources().getString(R.string.common_tips_no_more);
            }
            mRecyclerView.completeLoadMore(toastTips);
        }

        @Override
        public final void onFailure(Failure failure) {
            mRecyclerView.completeLoadMore(getResources().getString(R.string.common_tips_error));
        }
    };


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reloads only when the tab has no cards yet, so switching back keeps an existing list.
        if(mCardViewAdapter.isEmpty()) {
            mSwipeRefreshLayout.autoSwipeToRefresh();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the tab always refreshes, even when cards are shown.
        mSwipeRefreshLayout.autoSwipeToRefresh();
    }

    /**
     * The snackbar is anchored on the refresh layout. Its text colour is set through the design
     * library's snackbar_text view, and its background is forced to white.
     */
    private void showSnackText(String text, int color) {
        Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, text, Snackbar.LENGTH_SHORT);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.getView().setBackgroundColor(Color.WHITE);
        snackbar.show();
    }

}
