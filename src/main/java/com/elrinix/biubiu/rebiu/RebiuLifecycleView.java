/*
 * Hosts the rebiu list page: a cancel button, a clip counter, a button that opens the video post
 * page for the source card, and a swipe-refresh layer around an auto-loading card list. loadData
 * stores the info bean and card, fires a detail request that sets the remote count, and builds a
 * view model whose UgcCardDataSource feeds cards to the adapter through live data. Error-layer
 * taps go back to the detail request, and refresh and load-more go back to that data source. The
 * counter shows remote plus local clips, and deletions reported by CardDeleteManager lower the
 * remote part. The error-layer, refresh and load-more paths read mRebiuInfo or mViewModel, so they
 * only have work to do after loadData has run.
 */
package com.elrinix.biubiu.rebiu;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinix.biubiu.CurrentActivityHolder;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardDeleteManager;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.CardViewFactory;
import com.elrinix.biubiu.features.base.card.base.ICardDeleteListener;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CardDataType;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.features.base.card.video.PlayableVideoCard;
import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.InvalidVerCardView;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.post.IPublishListener;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleView;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.GridSpacingDecoration;
import com.elrinix.biubiu.framework.widget.MultiLayerSwipeRefreshLayout;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoBean;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoResponseBean;
import com.elrinix.biubiu.rebiu.request.RebiuInfoRequest;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.biubiu.ugc.core.UgcCardDataSource;
import com.elrinix.biubiu.ugc.utils.CardConverter;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rebiu Lifecycle View
 */
public class RebiuLifecycleView extends BaseLifecycleView
    implements CardDeleteManager.IDeleteCardObserver, ICardDeleteListener, IPublishListener {
    // card entity
    private CardEntity mCardEntity;
    // rebiu info
    private RebiuInfoBean mRebiuInfo;
    // recyclerview
    private AutoLoadMoreRecycleView mRecyclerView;
    /**
     * Built once in initRecycleView; receives each list through submitList from the live data
     * observer in loadCardList.
     */
    private CardViewAdapter mCardViewAdapter;
    /**
     * Created lazily by the first loadCardList call; null before that, which the refresh and
     * load-more listeners check.
     */
    private RebiuListViewModel mViewModel;
    /**
     * Shared by PRE and NEXT loads; created in initRecycleView after the listeners that reference
     * it are set, and used only when they fire.
     */
    private AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver;
    // swipe refresh layout
    private RocketSwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mCountView;
    /**
     * Clip count from the info bean or the detail response, decremented by remote deletions.
     */
    private long mRemoteRebiuCount;
    /**
     * Number of LOCAL entries in the last list delivered by live data.
     */
    private long mLocalRebiuCount;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;
    private OnCancelListener mCancelListener;
    private View mButtonFab;
    /**
     * Set only when a detail response with data arrives; until then the totals are not written to
     * InteractCentre.
     */
    private boolean mIsRemoteInitialized;

    /**
     * Base spm whose last segment is replaced when the relogin dialog is shown after a failed
     * delete.
     */
    private String mCurrentSpm = "biu.referrer.0.0";
    private View mCancelView;

    /**
     * interface of cancel
     */
    public interface OnCancelListener {
        void onClickCancel(View view);
    }

    /**
     * Builds the whole view tree during construction, so setOnCancelListener and loadData can be
     * called right after creating the view.
     */
    public RebiuLifecycleView(@NonNull Context context) {
        super(context);

        initView();
    }

    private void initView() {
        View pageView = LayoutInflater.from(getContext()).inflate(R.layout.rebiu_video_page,
            null);
        // Inflated with a null parent, so the match-parent layout params are supplied here instead
        // of coming from the layout root.
        addView(pageView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mCancelView = findViewById(R.id.rebiu_cancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clicks before setOnCancelListener is called do nothing.
                if (mCancelListener != null) {
                    mCancelListener.onClickCancel(view);
                }
            }
        });

        mCountView = (TextView) findViewById(R.id.rebiu_clips_count);
        // Starts the counter at zero until loadData supplies the bean's count.
        updateRemoteCount(0);
        mButtonFab = findViewById(R.id.player);
        mButtonFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Needs card, card bean and video all present; otherwise only the click stat below
                // is reported.
                if (mCardEntity != null && mCardEntity.getCardBean() != null
                    && mCardEntity.getCardBean().getVideo() != null) {
                    VideoBean videoBean = mCardEntity.getCardBean().getVideo();
                    String url = videoBean.getVideoHdUrl();
                    String videoid = videoBean.getVid();
                    int level = Build.VERSION.SDK_INT;
                    // Devices at API 22 or lower always get the SD url; newer ones use HD and fall
                    // back to SD only when the HD url is null.
                    if (level <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        url = videoBean.getVideoSdUrl();
                    }
                    if (url == null) {
                        url = videoBean.getVideoSdUrl();
                    }

                    // Opens the post page from the current activity with the video id, the chosen
                    // url, the expiry as a string and the REBIU_DETAILS source key.
                    VideoCameraManager.startVideoPostPage(
                        "biu.rebiu.public.rebiu",
                        CurrentActivityHolder.getInstance().getCurrentActivity(), null, null,
                        mCardEntity.getItemId(), mCardEntity.getCardBean().getTitle(), videoid, url,
                        String.valueOf(videoBean.getExpire()),
                        CardDataSourceType.REBIU_DETAILS.key, mCardEntity.getItemId());
                }
                // Reported on every tap, including taps where no video was available.
                StatReporter.reportWithSpmClick("101",
                    "biu.rebiu.public.rebiu",
                    null, null);
            }
        });

        // swipe refresh layout
        mSwipeRefreshLayout = (RocketSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The pull gesture is off; refreshes are started from code through autoSwipeToRefresh.
        mSwipeRefreshLayout.setEnablePullToRefresh(false);
        mSwipeRefreshLayout.setOnLayerClickListener(
            new MultiLayerSwipeRefreshLayout.OnLayerViewClickListener() {
                @Override
                public final void onLayerViewClick(int id) {
                    // Only the error layer reacts: it shows the spinner and re-requests the detail
                    // info, which reads mRebiuInfo set by loadData.
                    if (id == R.id.common_layer_id_error) {
                        mSwipeRefreshLayout.autoSwipeToRefresh();
                        loadDetailInfo();
                    }
                }
            });
        mSwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Without a view model there is nothing to load, so the indicator is stopped
                    // instead of spinning on.
                    if (mViewModel != null) {
                        AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                        // PRE asks the data source for the head of the list; the result goes to
                        // mLoadMoreObserver wrapped in a LifecycleBoundAsyObserver with this view.
                        mViewModel.dataSource.loadData(Aspect.PRE,
                            new LifecycleBoundAsyObserver(RebiuLifecycleView.this, mLoadMoreObserver));
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

        initRecycleView();
        // Registered here and removed again in onDestroy.
        CardDeleteManager.InstanceHolder.getInstance().addObserver(this);
    }

    private void initRecycleView() {
        mRecyclerView = (AutoLoadMoreRecycleView) findViewById(R.id.common_layer_id_content);
        mRecyclerView.setLayoutManager(
            new LinearLayoutManager(getContext()));
        // 8 dp converted to pixels and handed to the spacing decoration in two of its four slots,
        // the others zero.
        int margin = DisplayUtil.dpToPx(8f);
        mRecyclerView.addItemDecoration(
            new GridSpacingDecoration(0, margin, 0, margin));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Every card view the factory creates gets the list spm prefix for its click stats.
        CardViewFactory cardViewFactory = new CardViewFactory() {
            @Override
            protected final void initCardView(ICardView cardView) {
                // set spm param
                cardView.setSpmPrefix("biu.rebiu.list.list_");
            }
        };
        // Only these two card view types are registered with the factory.
        cardViewFactory.registerCardView(4, PlayableVideoCard.class);
        cardViewFactory.registerCardView(-100, InvalidVerCardView.class);
        mCardViewAdapter = new CardViewAdapter(cardViewFactory);
        // delete listener.
        mCardViewAdapter.deleteListener = this;
        mRecyclerView.setAdapter(mCardViewAdapter);

        //auto load more
        mRecyclerView.setLoadMoreListener(
            new AutoLoadMoreRecycleView.LoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    // Load-more requests are ignored until loadCardList has created the view
                    // model.
                    if (mViewModel != null) {
                        AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                        mViewModel.dataSource.loadData(Aspect.NEXT,
                            new LifecycleBoundAsyObserver(RebiuLifecycleView.this, mLoadMoreObserver));
                    }
                }
            });
        mRecyclerView.setLoadMoreTextColor(getResources().getColor(R.color.constant_gray80));

        // Does not submit the entities itself; the adapter is fed by the live data observer, so
        // this only settles the indicators, layers and load-more tip.
        mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {
            @Override
            public final void onSuccess(List<CardEntity> cardEntities) {
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty adapter after a load means nothing to show: switch to the empty layer
                // and set its text when the layer has the expected TextView.
                if (mCardViewAdapter.isEmpty()) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                    View emptyLayerView =
                        mSwipeRefreshLayout.getLayerView(R.id.common_layer_id_empty);
                    if (emptyLayerView instanceof ViewGroup) {
                        View textView = emptyLayerView.findViewById(R.id.no_data_tips);
                        if (textView instanceof TextView) {
                            ((TextView) textView).setText(
                                R.string.common_tips_no_video_yet);
                        }
                    }
                }
                // An empty page marks the end, for example zero entities gives the no-more tip,
                // while a non-empty page leaves the tip blank.
                String tips =
                    CollectionUtil.isCollectionEmpty(cardEntities) ? getContext().getResources()
                        .getString(R.string.common_tips_no_more) : "";

                mRecyclerView.completeLoadNoMore(tips);
            }

            @Override
            public final void onFailure(Failure failure) {
                // The error layer is shown only when nothing has loaded, so cards already on
                // screen stay visible after a failed load.
                String tips = getContext().getString(R.string.common_tips_error);
                mRecyclerView.completeLoadMore(tips);
                mSwipeRefreshLayout.setRefreshing(false);
                if (mCardViewAdapter.isEmpty()) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
                }
            }
        };
    }

    /**
     * Loads rebiu info
     */
    public void loadData(RebiuInfoBean rebiuInfo, CardEntity cardEntity) {
        // rebiuInfo must be non-null; both fields are stored before the loads because both loads
        // read mRebiuInfo.itemid, and the bean's count is shown until the detail reply arrives.
        mRebiuInfo = rebiuInfo;
        mCardEntity = cardEntity;
        updateRemoteCount(rebiuInfo.rebiuCount);
        loadDetailInfo();
        loadCardList();
    }

    /**
     * Loads rebiu detail info
     */
    private void loadDetailInfo() {
        // The reply only updates the count; a null bean or null data leaves both the count and
        // mIsRemoteInitialized unchanged.
        RebiuInfoRequest infoRequest =
            new RebiuInfoRequest(mRebiuInfo.itemid, getContext());
        infoRequest.execute(new ResponseListener() {
            @Override
            public final void onResponse(Object responseBean) {
                RebiuInfoResponseBean infoResponse = (RebiuInfoResponseBean) responseBean;
                if (infoResponse != null && infoResponse.data != null) {
                    // Marks the remote count as server-backed, which lets updateAllRebiuCount
                    // write totals to InteractCentre.
                    mIsRemoteInitialized = true;
                    updateRemoteCount(infoResponse.data.rebiu_count);
                }
            }
        });
    }

    /**
     * Loads card list
     */
    private void loadCardList() {
        // The view model and its data source are built only on the first call; later calls only
        // restart the refresh indicator below.
        if (mViewModel == null) {
            mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(),
                RebiuListViewModel.class);
            String itemId = mRebiuInfo.itemid;
            // The data source obtained for REBIU_DETAILS and this item id is wrapped in a
            // UgcCardDataSource together with a type matcher and an interceptor that holds the
            // view model.
            ICardDataSource cardDataSource = CardDataSourceManager.getInstance()
                .obtainDataSource(CardDataSourceType.REBIU_DETAILS, itemId, true);
            CardTypeMatcher matcher = new CardTypeMatcher();
            matcher.registerType(622, 0, 4);
            matcher.addInterceptor(new RebiuCardInterceptor(mViewModel));
            mViewModel.dataSource = new UgcCardDataSource(CardDataSourceType.REBIU_DETAILS, itemId,
                cardDataSource, matcher);
            // The view model listens to data source state, and its publish callbacks come back to
            // onPublished.
            mViewModel.dataSource.addOnStateListener(mViewModel);
            mViewModel.setPublishListener(this);
            // Observed with this view as lifecycle owner; every delivered list replaces the
            // adapter contents.
            mViewModel.getLiveData().observe(RebiuLifecycleView.this, new Observer<List<CardEntity>>() {
                @Override
                public final void onChanged(@Nullable List<CardEntity> cardEntities) {
                    mSwipeRefreshLayout.setRefreshing(false);

                    // With an empty list, the empty layer is shown when a network is available and
                    // the error layer when it is not; the local count is reset to zero either way.
                    if (CollectionUtil.isCollectionEmpty(cardEntities)) {
                        // Without network the error layer is shown instead of the empty one.
                        if (NetworkUtil.isNetworkAvailable()) {
                            mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                        } else {
                            mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
                        }
                        updateLocalCount(new ArrayList<CardEntity>());
                    } else {
                        mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
                        // A non-empty list shows the content layer, submits the whole list, clears
                        // the load-more tip and recounts local cards, e.g. three LOCAL entries
                        // among ten give a local count of 3.
                        mCardViewAdapter.submitList(cardEntities);

                        String tips = "";
                        mRecyclerView.completeLoadMore(tips);
                        updateLocalCount(cardEntities);
                    }
                }
            });
            mViewModel.setResetListener(new BaseViewModel.IDataResetListener() {
                @Override
                public final void onDataReset() {
                    // The reset callback hops to the UI thread before touching the refresh layout.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            mSwipeRefreshLayout.autoSwipeToRefresh();
                        }
                    });
                }
            });
        }

        // Runs on every call, also when the view model already existed.
        mSwipeRefreshLayout.autoSwipeToRefresh();
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // Declares no module event classes.
        return new Class[0];
    }

    @Override
    public void onPublished() {
        // Waits 600 ms, then scrolls the list to the top unless isActivated() returns true.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (isActivated()) {
                    return;
                }
                mRecyclerView.smoothScrollToPosition(0);
            }
        }, 600);
    }

    @Override
    public void onDelete(final CardEntity cardEntity) {
        // A null entity shows no dialog.
        if (cardEntity != null) {
            RocketConfirmDialog rocketConfirmDialog = new RocketConfirmDialog(getContext());
            rocketConfirmDialog
                .setTitle(
                    getContext().getResources()
                        .getString(R.string.video_page_delete_video_dialog_title));
            rocketConfirmDialog.setLeftButtonText(
                getContext().getResources().getString(R.string.more_panel_item_delete));
            // The left button confirms the deletion; the right button only closes the dialog.
            rocketConfirmDialog.listener =
                new RocketConfirmDialog.IDialogClickListener() {
                    @Override
                    public final void onClickLeft(RocketConfirmDialog confirmDialog) {
                        // The loading dialog cannot be closed by touch or back, so it stays until
                        // the delete observer dismisses it on success or failure.
                        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();

                        // Read at click time and handed to the filter observer together with the
                        // delete observer.
                        RebiuListViewModel viewModel = mViewModel;
                        AsyObserverAdapter<Map<String, Boolean>> deleteObserver =
                            new AsyObserverAdapter<Map<String, Boolean>>() {
                                @Override
                                public final void onSuccess(Map<String, Boolean> aBoolean) {
                                    loadingDialog.dismiss();
                                    aBoolean.get(cardEntity.getItemId()).booleanValue();
                                }

                                @Override
                                public final void onFailure(Failure failure) {
                                    // Code 400006 opens the relogin dialog, with the spm built by
                                    // replacing the last segment of mCurrentSpm with more.delete;
                                    // any other failure, null included, shows a connection toast.
                                    // The cast needs this view's context to be an Activity.
                                    if (failure != null && failure.code == 400006) {
                                        LoginRetryHelper.showReloginDialog(
                                            StatReporter.replaceLastSegment(mCurrentSpm, "more"
                                                + ".delete"),
                                            (Activity) getContext());
                                    } else {
                                        ToastDispatcher.showShort(AppGlobals.getContext(),
                                            getResources()
                                                .getString(R.string.video_page_conection_failed));
                                    }

                                    loadingDialog.dismiss();
                                }
                            };
                        AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                        // The confirm dialog is closed right after the request is sent, without
                        // waiting for the result.
                        CardDeleteManager.InstanceHolder.getInstance().deleteCards(
                            new RebiuCardFilterObserver(viewModel, deleteObserver), cardEntity);
                        confirmDialog.dismiss();
                    }

                    @Override
                    public final void onClickRight(RocketConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                };
            rocketConfirmDialog.show();
        }
    }

    /**
     * Sets cancel listener.
     */
    public void setOnCancelListener(OnCancelListener cancelListener) {
        mCancelListener = cancelListener;
    }

    @Override
    public void onDeleteSuccess(List<CardEntity> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                CardEntity cardEntity = items.get(i);
                if (cardEntity == null || cardEntity.getDataType() == null) {
                    continue;
                }
                if (cardEntity.getDataType() == CardDataType.REMOTE) {
                    mRemoteRebiuCount = mRemoteRebiuCount - 1;
                    updateAllRebiuCount();
                }
            }
        }
    }

    /**
     * Counts only LOCAL entries, skipping null entries and null types; a null or empty list gives
     * zero.
     */
    private void updateLocalCount(List<CardEntity> items) {
        int size = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                CardEntity cardEntity = items.get(i);
                if (cardEntity == null || cardEntity.getDataType() == null) {
                    continue;
                }
                if (cardEntity.getDataType() == CardDataType.LOCAL) {
                    size++;
                }
            }
        }

        mLocalRebiuCount = size;
        updateAllRebiuCount();
    }

    private void updateRemoteCount(long count) {
        mRemoteRebiuCount = count;
        updateAllRebiuCount();
    }

    /**
     * Shows remote plus local in the counter; the same total is written to InteractCentre only
     * after a detail response and only when the converted interact data has an interact bean.
     * Nothing happens while mCountView is null.
     */
    private void updateAllRebiuCount() {
        if (mCountView != null) {
            mCountView.setText(
                getContext().getString(R.string.rebiu_clips_count,
                    String.valueOf(mRemoteRebiuCount + mLocalRebiuCount)));

            InteractDataEntity interactDataEntity = CardConverter.toInteractData(mCardEntity);
            if (interactDataEntity.getInteractBean() != null && mIsRemoteInitialized) {
                interactDataEntity.getInteractBean()
                    .setRebiuCount(mRemoteRebiuCount + mLocalRebiuCount);
                InteractCentre.getInstance().saveInteract(interactDataEntity);
            }
        }
    }

    private void registerAdapterDataObserver() {
        // After a full change or an insertion in the adapter, the list runs its idle scroll
        // handling 200 ms later.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                super.onChanged();
                if (mRecyclerView != null) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            mRecyclerView.onListScrollStateChangeIdle();
                        }
                    }, 200);
                }
            }

            @Override
            public final void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (mRecyclerView != null) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            mRecyclerView.onListScrollStateChangeIdle();
                        }
                    }, 200);
                }
            }
        };

        mCardViewAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initView and loadCardList, so the delete manager, view
        // model and adapter no longer hold references back to this view.
        CardDeleteManager.InstanceHolder.getInstance().removeObserver(this);
        if (mViewModel != null) {
            mViewModel.setPublishListener(null);
        }
        if (mCardViewAdapter != null) {
            mCardViewAdapter.deleteListener = null;
        }
    }
}
