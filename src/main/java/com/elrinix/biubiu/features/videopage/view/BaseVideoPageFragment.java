/*
 * Hosts a vertically paged video feed built on VideoPageContentLayout and VideoPageViewModel.
 * onCreateView builds the layout, then the view model from the "vid", "group_id" and "data_type"
 * arguments: a card data source when data_type maps to a known type, otherwise a single local
 * card. A lifecycle-bound LiveData observer pushes each list into the layout and keeps the
 * currently shown item selected. The layout calls back on page change to prefetch neighbours and
 * to load more near the end, and on a pull to load more. Deleting a card runs behind a modal
 * dialog and then moves to a neighbouring card or closes the activity.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.StartupTimer;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardDeleteManager;
import com.elrinix.biubiu.features.base.card.datasource.CardDataType;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.datasource.RecentCardIds;
import com.elrinix.biubiu.features.homepage.IBackPressCallback;
import com.elrinix.biubiu.features.videopage.model.CardTypeFilter;
import com.elrinix.biubiu.features.videopage.model.VideoPageViewModel;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.ugc.core.UgcCardDataSource;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseVideoPageFragment extends BaseLifecycleFragment implements IBackPressCallback, VideoPageContentLayout.IPageActionCallback {
    private static final String TAG = "VideoPageTag";

    /**
     * Last selected page, or -1 before the first selection; onPageSelected compares it with the
     * new position to tell first load, paging down and paging up apart.
     */
    protected int mPosition = -1;
    protected VideoPageContentLayout mVideoPageLayout;
    protected VideoPageViewModel mViewModel;
    protected List<CardEntity> mCardEntities;
    protected String mCurrentItemId;
    protected boolean mHasCreateView;
    /**
     * Together with mIsUserLoad, set by onLoadMore and cleared once that load fails or its scroll
     * restore has run.
     */
    String mLoadLastItemId;
    boolean mIsUserLoad;
    private String mActivitySpm;
    private AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver;

    /**
     * Passed to the VideoPageContentLayout constructor; subclasses override it to pick another
     * style.
     */
    protected int getStyle() {
        return 1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        mVideoPageLayout = new VideoPageContentLayout(getActivity(), getStyle());
        Bundle arguments = getArguments();
        // With no arguments this is ""; with arguments that lack the key, getString returns null
        // instead.
        mActivitySpm = arguments == null ? "" : arguments.getString("activity_spm");
        mVideoPageLayout.setActivitySpm(mActivitySpm);
        mVideoPageLayout.setActionCallback(this);
        // Must run after mVideoPageLayout is assigned, because createViewModel calls
        // setEnableLoadMore on it and reads its current entity on each data change.
        createViewModel(getArguments());
        mHasCreateView = true;
        return mVideoPageLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHasCreateView = false;
    }

    /**
     * When true, load-more results and errors are shown through the layout's completeLoadMore
     * text; when false, they appear as a toast only for user-started loads.
     */
    protected boolean isEnableLoadTips() {
        return false;
    }

    private void createViewModel(Bundle bundle) {

        // A null factory lets the provider use its default one, so the model is scoped to this
        // fragment and survives configuration changes.
        mViewModel = ViewModelProviders.of(this, null).get(VideoPageViewModel.class);
        VideoPageViewModel viewModel = mViewModel;
        if (bundle == null) {
            AssertUtil.assertTrue(false, "bundle is null");
        } else {
            // The observer is created before the data source is set up, because it is registered
            // with observeForever below.
            viewModel.observer = new VideoPageViewModel.ModelObserver(viewModel);
            viewModel.category = bundle.getString("vid");
            viewModel.groupId = bundle.getString("group_id");
            viewModel.pageKey = bundle.getString("data_type");
            CardDataSourceType type = CardDataSourceType.fromKey(viewModel.pageKey);
            if (type != null) {
                ICardDataSource source = CardDataSourceManager.getInstance().obtainDataSource(type, viewModel.groupId, true);
                if (type == CardDataSourceType.HOME_TAB_NEW) {
                    CardTypeFilter filter = new CardTypeFilter();
                    viewModel.dataSource = new UgcCardDataSource(CardDataSourceType.HOME_TAB_NEW,
                            CardDataSourceType.HOME_TAB_NEW.key, source, filter);
                } else {
                    viewModel.dataSource = source;
                }
                viewModel.dataSource.addOnStateListener(new VideoPageViewModel.ExhaustOnResetListener(viewModel));
                viewModel.liveData = viewModel.dataSource.getLiveData(new CardTypeFilter());
                // observeForever is not tied to a lifecycle, so this observer stays registered
                // until it is removed.
                viewModel.liveData.observeForever(viewModel.observer);
            } else {
                // 没有数据源时，只展示传入的这一条
                List<CardEntity> localList = new ArrayList<>(1);
                String itemId = viewModel.category;
                CardEntity localEntity = new CardEntity();
                localEntity.setDataType(CardDataType.LOCAL);
                localEntity.setItemId(itemId);
                localList.add(localEntity);
                ((MutableLiveData) viewModel.getLiveData()).setValue(localList);
            }
        }
        // Load more is enabled only when a data_type was passed, which excludes the single local
        // card case in practice.
        mVideoPageLayout.setEnableLoadMore(StringUtil.isNotEmpty(mViewModel.pageKey));
        // Tied to this fragment's lifecycle, so updates stop arriving once it is destroyed.
        mViewModel.getLiveData().observe(this, new Observer() {
            @Override
            public final void onChanged(@Nullable Object o) {
                List<CardEntity> list = (List<CardEntity>) o;
                mCardEntities = list;

                if (CollectionUtil.isCollectionEmpty(list)) {
                    onDataEmpty(false);
                } else {
                    StartupTimer.begin(System.currentTimeMillis());
                    CardEntity cardEntity = mVideoPageLayout.getCurrentEntity();
                    // Keeps the card the user is on selected across list refreshes; before any
                    // card is shown, the id passed as "vid" is used.
                    String id = cardEntity == null ? mViewModel.category : cardEntity.getItemId();
                    int position = -1;
                    // Defaults to 0 when the id is not in the list; if the list has 5 cards and
                    // the id sits at index 3, position becomes 3.
                    if (list != null && !list.isEmpty()) {
                        position = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (StringUtil.isEqual(id, list.get(i).getItemId())) {
                                position = i;
                                break;
                            }

                        }
                    }

                    // Prefetching starts before the layout is updated, so the selected card's
                    // content is requested first.
                    VideoPageViewModel.prefetchAt(position, list);
                    mVideoPageLayout.updateData(list, position);
                    onUpdateData();
                }
            }
        });

        mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {
            @Override
            public final void onSuccess(List<CardEntity> list) {
                // Only a pull by the user with a known last item restores the position; loads from
                // page selection skip this block.
                if (mIsUserLoad && StringUtil.isNotEmpty(mLoadLastItemId)) {
                    // Waits 60 ms so the layout can take in the new list before scrolling.
                    ThreadUtil.postDelayed(2, new Runnable() {
                        @Override
                        public final void run() {
                            int restoreIndex = -1;
                            if (mCardEntities != null && list != null) {
                                //从后向前寻找上次加载的最后一条，定位到它的下一条
                                for (int i = mCardEntities.size() - 1; i >= 0; i--) {
                                    if (StringUtil.isEqual(mCardEntities.get(i).getItemId(), mLoadLastItemId)) {
                                        restoreIndex = i + 1;
                                        break;
                                    }

                                }
                            }
                            // -1 means the card was not found and nothing scrolls; a found card
                            // always yields at least 1.
                            if (restoreIndex > 0) {
                                scrollToPosition(restoreIndex);
                            }
                            mIsUserLoad = false;
                            mLoadLastItemId = null;
                        }
                    }, 60);
                }
                // An empty batch means the source has no more cards.
                if (CollectionUtil.isCollectionEmpty(list)) {
                    if (isEnableLoadTips()) {
                        mVideoPageLayout.completeLoadMore(getResources().getString(R.string.common_tips_no_more));
                    } else {
                        if (mIsUserLoad) {
                            ToastDispatcher.showShort(AppGlobals.getContext(), getResources().getString(R.string.common_tips_no_more));
                        }
                        mVideoPageLayout.completeLoadMore("");
                    }
                }
            }

            @Override
            public final void onFailure(Failure failure) {
                String errorMsg;
                if (failure instanceof NetworkErrorFailure) {
                    errorMsg = getResources().getString(R.string.common_tips_network_error);
                } else {
                    errorMsg = getResources().getString(R.string.common_tips_error);
                }
                if (isEnableLoadTips()) {
                    mVideoPageLayout.completeLoadMore(errorMsg);
                } else {
                    if (mIsUserLoad) {
                        ToastDispatcher.showShort(AppGlobals.getContext(), errorMsg);
                    }
                    mVideoPageLayout.completeLoadMore("");
                }
                // Failure always clears the user-load state; success clears it only inside the
                // delayed restore, and only when that block runs.
                mLoadLastItemId = null;
                mIsUserLoad = false;

            }
        };
    }

    protected void onUpdateData() {
        mVideoPageLayout.completeLoadMore("");
    }

    public void scrollToPosition(int index) {
        mVideoPageLayout.scrollToPosition(index);
    }

    public CardEntity getCurrentEntity() {
        return mVideoPageLayout.getCurrentEntity();
    }

    /**
     * With close true the whole activity finishes; otherwise the layout is emptied and stays open.
     */
    protected void onDataEmpty(boolean close) {
        if (close) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.finish();
            }
        } else {
            mVideoPageLayout.updateData(null, 0);
        }
    }

    public boolean isCardEntitiesEmpty() {
        return CollectionUtil.isCollectionEmpty(mCardEntities);
    }

    @Override
    public void onStop() {
        super.onStop();
        mVideoPageLayout.onStop();
    }

    /**
     * Pause and stop both call the layout's onStop, and onResume restarts it, so playback halts
     * whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mVideoPageLayout.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoPageLayout.onResume();
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    @Override
    public void onDelete(CardEntity cardEntity) {
        // The dialog cannot be cancelled by back or by touching outside it, so the user waits for
        // the delete result.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        VideoPageViewModel viewModel = mViewModel;
        AsyObserverAdapter<Map<String, Boolean>> deleteObserver = new AsyObserverAdapter<Map<String, Boolean>>() {
            @Override
            public final void onSuccess(Map<String, Boolean> map) {
                loadingDialog.dismiss();
                //数据回调，切换至后一个/前一个/退回
                if (map.get(mCurrentItemId)) {
                    //删除该条成功
                    if (mCardEntities != null && mCardEntities.size() > 1) {
                        //多于一条，切换到当前条的下一条
                        int index = mCardEntities.indexOf(getCurrentEntity()) + 1;
                        // If the current card was last, index equals the size and drops by two to
                        // the card before it; with 3 cards and the current at index 2, index goes
                        // 3 to 1.
                        if (index >= mCardEntities.size()) {
                            //已经是最后一个，则往前移
                            index -= 2;
                        }
                        if (index < 0) {
                            index = 0;
                        }
                        scrollToPosition(index);
                    } else {
                        // With one card or none left, deleting it closes the activity.
                        onDataEmpty(true);
                    }
                }
            }

            @Override
            public final void onFailure(Failure failure) {
                // Failure code 400006 shows a relogin dialog, using the activity spm with its last
                // segment replaced by "more.delete"; any other failure shows a connection toast.
                if (failure != null && failure.code == 400006) {
                    LoginRetryHelper.showReloginDialog(
                            StatReporter.replaceLastSegment(mActivitySpm, "more.delete"),
                            getActivity());
                } else {
                    ToastDispatcher.showShort(AppGlobals.getContext(),
                            getResources().getString(R.string.video_page_conection_failed));
                }
                loadingDialog.dismiss();
            }
        };
        // Deletion is started only from the main thread; the assert flags any other caller.
        AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
        VideoPageViewModel.DeleteResultObserver deleteCallback = new VideoPageViewModel.DeleteResultObserver(viewModel, deleteObserver);
        CardDeleteManager.InstanceHolder.getInstance().deleteCards(deleteCallback, cardEntity);
    }

    private String getSpmFrom() {
        BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
        return baseActivity == null ? "" : baseActivity.getExistSpmFrom();
    }

    /***
     * 翻页后的回调函数，预加载相邻的卡片
     */
    @Override
    public void onPageSelected(NewVideoPageItemView newVideoPageItemView, int position) {
        // Refreshed on every page change; onDelete checks the delete result against it and
        // onLoadMore records it as the restore anchor.
        mCurrentItemId = null;
        if (getCurrentEntity() != null) {
            mCurrentItemId = getCurrentEntity().getItemId();
        }
        // First selection: prefetches the next card after 1 s, or after 4 s when network quality
        // is below 10, then the one after that a second later.
        if (mPosition == -1) {
            //首次加载
            long time = 1000;
            if (NetSpeedMonitor.calculateQuality() < 10) {
                time = 4000;
            }
            ThreadUtil.postDelayed(1, new Runnable() {
                @Override
                public final void run() {
                    VideoPageViewModel.prefetchAt(position + 1, mCardEntities);
                    ThreadUtil.postDelayed(1, new Runnable() {
                        @Override
                        public final void run() {
                            VideoPageViewModel.prefetchAt(position + 2, mCardEntities);

                        }
                    }, 1000);
                }
            }, time);
        } else if (mPosition == position - 1) {
            //向下
            long time = 0;
            // Paging down prefetches the next two cards at once, or after 500 ms on a poor
            // network.
            if (NetSpeedMonitor.calculateQuality() < 10) {
                time = 500;
            }
            ThreadUtil.postDelayed(1, new Runnable() {
                @Override
                public final void run() {
                    VideoPageViewModel.prefetchAt(position + 1, mCardEntities);
                    VideoPageViewModel.prefetchAt(position + 2, mCardEntities);

                }
            }, time);
        } else if (mPosition == position + 1) {
            //向上
            VideoPageViewModel.prefetchAt(position - 1, mCardEntities);
        }
        // Loads more once the user is within the last two cards; with 10 cards, reaching position
        // 8 gives 8 >= 8 and triggers it.
        mPosition = position;
        if (mPosition >= mCardEntities.size() - 2) {
            mViewModel.loadNext(this, mLoadMoreObserver);
        }
        // Records each viewed item id once in the shared recent-id list.
        RecentCardIds recentCardIds = RecentCardIds.InstanceHolder.getInstance();
        String currentItemId = mCurrentItemId;
        if (!recentCardIds.recentIds.contains(currentItemId)) {
            recentCardIds.recentIds.add(currentItemId);
        }
    }

    /***
     * 翻页控件的回调函数，一般跟随加载时机
     */
    @Override
    public void onLoadMore() {
        // Marks the load as user-started and remembers the current card, so the success handler
        // can scroll to the first card after it.
        mIsUserLoad = true;
        mLoadLastItemId = mCurrentItemId;
        mViewModel.loadNext(this, mLoadMoreObserver);
    }

    @Override
    public boolean onBackPress() {
        // Back presses go to the current page view; false means nothing consumed it and the host
        // handles it.
        if (mVideoPageLayout != null) {
            NewVideoPageItemView itemView = mVideoPageLayout.getCurrentPageView();
            return itemView != null && itemView.onBackPress();
        }
        return false;
    }
}
