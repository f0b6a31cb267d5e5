/*
 * Shows one challenge: a header filled from a separate introduce request, and a three-column grid
 * of video cards paged through a shared card data source held by ChallengeDetailViewModel.
 * onCreate reads the challenge id and title from the router bundle, builds the views, starts the
 * header request, creates the two load observers and only then binds the view model and posts the
 * first autoSwipeToRefresh. Pull-to-refresh is switched off, so refreshing is started in code:
 * after the first bind, on a data source reset and from the error layer. The title bar offers back
 * and share, and a separate view opens video creation for this challenge.
 */
package com.elrinix.biubiu.features.challenge_detal;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.menu.ShareDialogLauncher;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.CardViewFactory;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.InvalidVerCardView;
import com.elrinix.biubiu.features.base.widget.RocketSwipeRefreshLayout;
import com.elrinix.biubiu.features.challenge_detal.a.VideoPreviewCard;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleActivity;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.GridSpacingDecoration;
import com.elrinix.biubiu.framework.widget.MultiLayerSwipeRefreshLayout;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.biubiu.request.impl.challenge.introduce.ChallengeIntroduceRequest;
import com.elrinix.biubiu.request.impl.challenge.introduce.entity.ChallengeIntroduceResponse;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.List;
import java.util.Map;

@RouteHostNode(host = "challenge")
public class ChallengeDetailActivity extends BaseLifecycleActivity {
    /**
     * Keys read from the router bundle in initdata.
     */
    public static final String BUNDLE_CTE_KEY = "title";
    public static final String BUNDLE_CID_KEY = "cid";
    /**
     * Column count of the grid, and also the span a full-row item takes.
     */
    private static final int INFO_SPAN_COUNT = 3;
    /**
     * Set from the bundle in initdata; stays null when the bundle is missing.
     */
    private String mChallengeID;
    /**
     * Starts as the bundle title and is overwritten by the first card of the introduce response.
     */
    private String mChallengeTitle;
    /**
     * Only set by the introduce response, so it is null until then.
     */
    private String mChallengeContent;
    private RocketSwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mChallengeCountView;
    private TextView mContentView;
    private AutoLoadMoreRecycleView mRecyclerView;
    private CardViewAdapter mCardViewAdapter;
    private ChallengeDetailViewModel mViewModel;
    /**
     * Both observers are created in initObserver; each load wraps one of them in a new
     * LifecycleBoundAsyObserver bound to this activity.
     */
    private AsyObserverAdapter<List<CardEntity>> mRefreshNewObserver;
    private AsyObserverAdapter<List<CardEntity>> mLoadMoreObserver;
    private ChallengeDetailTitleView mTitleView;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_activity_detail);
        // initdata must run first: init uses mChallengeID for the introduce request and the data
        // source, and mChallengeTitle for the title bar.
        initdata();
        init();
    }

    @Override
    public String getCurrentSpm() {
        return "biu.topic.0.0";
    }

    @Override
    protected String getEvct() {
        return "102";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private void initdata() {
        Bundle bundle = getIntent().getBundleExtra("router_extra");
        if (bundle != null) {
            mChallengeID = bundle.getString(BUNDLE_CID_KEY);
            mChallengeTitle = bundle.getString(BUNDLE_CTE_KEY);
        }
    }

    private void init() {
        // initView runs first because the introduce callback and the listeners write to the views
        // it looks up; the refresh and load-more listeners read mViewModel and the observer
        // fields, which stay null until initObserver and bindViewModel have run.
        initView();
        loadTopSideInfo();
        initTitle();
        initObserver();
        bindViewModel();

    }

    /**
     * Fetches the header for mChallengeID and uses only the first card returned; a null response,
     * null data or an empty item list leaves the header views as they are. It runs on create and
     * again from the error layer.
     */
    private void loadTopSideInfo() {
        new ChallengeIntroduceRequest(mChallengeID, AppGlobals.getContext()).execute(new ResponseListener<ChallengeIntroduceResponse>() {
            @Override
            public void onResponse(ChallengeIntroduceResponse response) {

                if (response != null && response.data != null) {
                    if (!CollectionUtil.isCollectionEmpty(response.data.items)) {
                        CardBean card = response.data.items.get(0);
                        if (card != null) {
                            mChallengeTitle = card.getTitle();
                            int challengeCount = card.getChallengeCount();
                            mChallengeContent = card.getContent();
                            // Skips view updates when the activity is finishing; the fields above
                            // are still stored, so a later share still picks them up.
                            if (!isFinishing()) {

                                mTitleView.setText(mChallengeTitle);
                                // A count of 0 keeps the count view hidden, since it starts GONE
                                // in initView; a count of 12 shows "12 " followed by the
                                // related-videos string.
                                if (challengeCount != 0) {
                                    mChallengeCountView.setVisibility(View.VISIBLE);
                                    mChallengeCountView.setText(challengeCount + " " + getResources().getString(R.string.challeneg_related_videos));
                                }
                                // Content stays hidden when it is null or empty.
                                if (!TextUtils.isEmpty(mChallengeContent)) {
                                    mContentView.setVisibility(View.VISIBLE);
                                    mContentView.setText(mChallengeContent);
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    private void initView() {
        mSwipeRefreshLayout = (RocketSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Places the refresh indicator between 45dp and 100dp from the top.
        mSwipeRefreshLayout.setProgressViewOffset(true, DisplayUtil.dpToPx(45), DisplayUtil.dpToPx(100));
        mSwipeRefreshLayout.setEnablePullToRefresh(false);//禁止下拉刷新
        mSwipeRefreshLayout.setOnLayerClickListener(new MultiLayerSwipeRefreshLayout.OnLayerViewClickListener() {
            @Override
            public void onLayerViewClick(int clickViewId) {
                // Only the error layer reacts, and it both restarts the list refresh and refetches
                // the header, so retrying from the error state reloads both.
                if (clickViewId == R.id.common_layer_id_error) {
                    mSwipeRefreshLayout.autoSwipeToRefresh();
                    loadTopSideInfo();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both load listeners assert the main thread before they touch the data source.
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                // Refresh uses Aspect.PRE and load-more uses Aspect.NEXT. mRefreshNewObserver only
                // stops the spinner and picks the empty or error layer; the cards themselves reach
                // the adapter through the view model's LiveData observer.
                mViewModel.dataSource.loadData(Aspect.PRE, new LifecycleBoundAsyObserver(ChallengeDetailActivity.this, mRefreshNewObserver));
            }
        });
        initContentView();
        mChallengeCountView = (TextView) findViewById(R.id.challenge_count);
        mContentView = (TextView) findViewById(R.id.challenge_content);
        // Both stay hidden until the introduce response supplies a non-zero count or non-empty
        // content.
        mChallengeCountView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        findViewById(R.id.player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both id and title; when the router bundle is missing both are null and the
                // click does nothing.
                if (!TextUtils.isEmpty(mChallengeID) && !TextUtils.isEmpty(mChallengeTitle)) {
                    String createVideoSpm = "biu.topic.public.shoot";
                    VideoCameraManager.createMemeVideo(createVideoSpm, ChallengeDetailActivity.this, mChallengeID, mChallengeTitle);
                }
            }
        });
    }

    private void initContentView() {
        // The list is the swipe layout's content layer, which switchLayer(common_layer_id_content)
        // reveals.
        mRecyclerView = (AutoLoadMoreRecycleView) mSwipeRefreshLayout.findViewById(R.id.common_layer_id_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Three columns; the lookup below returns 3 for a full-row item and 1 for every other
        // item.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), INFO_SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type -1000 take the whole row
                if (mRecyclerView.getAdapter().getItemViewType(position) == -1000) {
                    return INFO_SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        int divider = DisplayUtil.dpToPx(3);
        // Adds 3dp spacing on all four sides of every item.
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(divider, divider, divider, divider));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        CardViewFactory factory = new CardViewFactory() {

            @Override
            protected void initCardView(ICardView cardView) {
                // Every card view the factory initialises gets this statistics prefix.
                cardView.setSpmPrefix("biu.topic.list.list_");
            }
        };
        // Type 4 builds VideoPreviewCard; -100 is the type the interceptor in bindViewModel gives
        // to incomplete video cards.
        factory.registerCardView(4, VideoPreviewCard.class);
        factory.registerCardView(-100, InvalidVerCardView.class);
        mCardViewAdapter = new CardViewAdapter(factory);
        mRecyclerView.setAdapter(mCardViewAdapter);
        // 监听加载更多
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                // mLoadMoreObserver only updates the footer; the new cards arrive through the
                // LiveData observer like the first page.
                mViewModel.dataSource.loadData(Aspect.NEXT, new LifecycleBoundAsyObserver(ChallengeDetailActivity.this, mLoadMoreObserver));
            }
        });
    }

    private void bindViewModel() {
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), ChallengeDetailViewModel.class);
        // The data source comes from the shared manager, looked up by type and challenge id. The
        // view model listens for its resets and releases it in onCleared.
        mViewModel.dataSource = CardDataSourceManager.getInstance().obtainDataSource(CardDataSourceType.CHALLENGE_DETAILS, mChallengeID, true);
        mViewModel.dataSource.addOnStateListener(mViewModel);
        mViewModel.typeMatcher = new CardTypeMatcher();
        mViewModel.typeMatcher.registerType(622, 0, 4);
        mViewModel.typeMatcher.addInterceptor(new CardTypeMatcher.Interceptor() {
            @Override
            public int onInterceptMatch(int type, CardEntity entity) {
                CardBean cardBean = entity.getCardBean();
                // video cards without complete data are shown as the invalid-version card
                if (type == 4 && (cardBean.getVideo() == null || cardBean.getVideo().getPreviewUrl() == null
                        || cardBean.getCpInfo() == null || cardBean.getInteract() == null)) {
                    // For example, a type 4 entity with a video and a preview URL but a null
                    // cpInfo comes back as -100 and is drawn by InvalidVerCardView. Any type other
                    // than 4 passes through unchanged.
                    return -100;
                }
                return type;
            }
        });
        mViewModel.getLiveData().observe(this, new Observer<List<CardEntity>>() {
            @Override
            public void onChanged(@Nullable List<CardEntity> list) {
                // A null or empty list shows the empty layer and leaves the adapter's current list
                // in place.
                if (CollectionUtil.isCollectionEmpty(list)) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                } else {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_content);
                    mCardViewAdapter.submitList(list);
                    // Clears any footer message once new data is shown.
                    mRecyclerView.completeLoadMore("");
                }
            }
        });
        mViewModel.setResetListener(new BaseViewModel.IDataResetListener() {
            @Override
            public void onDataReset() {
                // Posted so the refresh indicator is driven on the main thread, whatever thread
                // reports the reset.
                ThreadUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.autoSwipeToRefresh();
                    }
                });
            }
        });
        // Deferred through post so the first refresh runs from the main looper after onCreate has
        // returned.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.autoSwipeToRefresh();
            }
        });

    }

    private void initObserver() {
        mRefreshNewObserver = new AsyObserverAdapter<List<CardEntity>>() {
            @Override
            public void onSuccess(List<CardEntity> entities) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Checks the adapter rather than entities, because cards reach the adapter through
                // the LiveData observer; an empty adapter means nothing is on screen.
                if (mCardViewAdapter.isEmpty()) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_empty);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                mSwipeRefreshLayout.setRefreshing(false);
                // The error layer appears only when no cards are shown. Otherwise the existing
                // cards stay visible and only the toast reports the failure.
                if (mCardViewAdapter.isEmpty()) {
                    mSwipeRefreshLayout.switchLayer(R.id.common_layer_id_error);
                }
                // Network failures get their own tip; every other failure gets the generic error
                // tip.
                if (failure instanceof NetworkErrorFailure) {
                    ToastDispatcher.showShort(getApplicationContext(), getResources().getString(R.string.common_tips_network_error));
                } else {
                    ToastDispatcher.showShort(getApplicationContext(), getResources().getString(R.string.common_tips_error));
                }
            }
        };

        mLoadMoreObserver = new AsyObserverAdapter<List<CardEntity>>() {

            @Override
            public void onSuccess(List<CardEntity> data) {
                // The footer text stays empty unless the page came back null or empty, in which
                // case it shows the no-more tip.
                String msg = "";
                if (CollectionUtil.isCollectionEmpty(data)) {
                    msg = getResources().getString(R.string.common_tips_no_more);
                }
                mRecyclerView.completeLoadNoMore(msg);
            }

            @Override
            public void onFailure(Failure failure) {
                // On failure the footer shows the error tip through completeLoadMore, not
                // completeLoadNoMore as on success.
                mRecyclerView.completeLoadMore(getApplicationContext().getString(R.string.common_tips_error));
            }
        };
    }

    private void initTitle() {
        ImageView leftView = (ImageView) findViewById(R.id.title_bar_left);
        leftView.setImageDrawable(getResources().getDrawable(R.drawable.default_back));
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeDetailActivity.this.finish();
            }
        });
        mTitleView = (ChallengeDetailTitleView) findViewById(R.id.title_bar_center);
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.battle), null, null, null);
        // Shows the bundle title first; loadTopSideInfo replaces it when the introduce response
        // arrives.
        mTitleView.setText(mChallengeTitle);
        mTitleView.setVisibility(View.VISIBLE);
        ImageView rightView = (ImageView) findViewById(R.id.title_bar_right);
        rightView.setImageDrawable(getResources().getDrawable(R.drawable.share_default));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time, so it carries whatever title and content the introduce
                // response has supplied by then.
                ShareEntity entity = getShareEntity();
                ShareDialogLauncher.showShareDialog(ChallengeDetailActivity.this, entity);
            }
        });
    }

    /**
     * Copies the current id, title and content into a share entity of type "challenge", tagged
     * with this page's spm. The content is null before the introduce response has been handled.
     */
    private ShareEntity getShareEntity() {
        ShareEntity entity = new ShareEntity();
        entity.title = mChallengeTitle;
        entity.id = mChallengeID;
        entity.content = mChallengeContent;
        entity.type = "challenge";
        entity.spm = getCurrentSpm();
        return entity;
    }
}
