/*
 * Fragment showing a one-column follow list for a uid. onCreateView reads the type and uid from
 * its arguments, builds the list and adapter, then binds the view model so the adapter follows the
 * repository's live list. The first page is requested with Aspect.PRE and no cursor, and reaching
 * the end requests the next page with the last item's cursor. Both requests report to
 * mLoadMoreObserver. That observer shows a snackbar tip when results stop growing and forwards
 * empty-data and network failures to the host listener.
 */
package com.elrinix.biubiu.features.profile;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.profile.follow.IListDataListener;
import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.EmptyDataFailure;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.List;

/**
 * 用户个人页面展示关注 / 粉丝列表
 */
public class ProfileFollowFragment extends BaseLifecycleFragment {
    public static final String FOLLOW_TYPE = "follow_type";

    private String mFollowType;
    private String mItemId;
    private FollowListAdapter mContentAdapter;
    private ProfileRecycleView mRecyclerView;

    private View mRootView;

    /**
     * Counts successful loads whose size did not grow. It is reset to 0 only when the snackbar is
     * shown.
     */
    private int mSnackbarShowTime;
    /**
     * Largest result size seen so far in a success callback.
     */
    private int mListDataSize;
    private IListDataListener mListDataListener;
    private ProfileFollowContentViewModel mViewModel;
    private Context mContext;

    public static ProfileFollowFragment newInstance() {
        return new ProfileFollowFragment();
    }

    private void showSnackbar(View view, String text, int textColor, int bgColor, int length) {
        Snackbar snackbar = Snackbar.make(view, text, length);
        // Finds the Snackbar's own text view by its snackbar_text id to recolor and center it.
        // setTextAlignment needs API 17 or later.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.getView().setBackgroundColor(bgColor);
        snackbar.show();
    }

    public void setListDataListener(IListDataListener listener) {
        mListDataListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = inflater.getContext();
        mRootView = inflater.inflate(R.layout.fragment_profile_follow, container, false).getRootView();
        Bundle args = getArguments();
        // Arguments must be set before the view is created. A fragment created without them fails
        // here.
        mFollowType = args.getString(FOLLOW_TYPE);
        mItemId = args.getString("uid");
        // 如果用户ID为空，默认使用当前用户
        if (TextUtils.isEmpty(mItemId)) {
            mItemId = AccountManager.getInstance().getAccountId();
        }
        // Order matters: the adapter must exist before setupViewModel, because its observer writes
        // into the adapter.
        setupRecycleView();
        setupViewModel();
        return mRootView;
    }

    private void setupRecycleView() {
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        // A span count of 1 makes the staggered grid lay items out as a single vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mContentAdapter = new FollowListAdapter();
        mContentAdapter.followType = mFollowType;
        // The recycler view itself acts as the adapter's holder touch listener.
        mContentAdapter.viewHolderTouchListener = mRecyclerView;
        mRecyclerView.setAdapter(mContentAdapter);
        mRecyclerView.setLoadMoreListener(new AutoLoadMoreRecycleView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages by the cursor of the last loaded entry. With nothing loaded there is no
                // cursor, so loading ends at once with the No data message.
                ResponseBean bean = CollectionUtil.getLast(mViewModel.getLiveData().getValue());
                if (bean == null) {
                    mRecyclerView.completeLoadMore("No data");
                } else {
                    // Loads are started on the main thread only. The observer is wrapped in
                    // LifecycleBoundAsyObserver tied to this fragment.
                    AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
                    mViewModel.mRepository.loadFollowList(mFollowType, mItemId,
                            Aspect.NEXT, bean.cursor, new LifecycleBoundAsyObserver<>(ProfileFollowFragment.this, mLoadMoreObserver));
                }
            }
        });
        mRecyclerView.setFollowType(mFollowType);
    }

    private void setupViewModel() {
        mViewModel = getViewModel(new ViewModelProvider.NewInstanceFactory(), ProfileFollowContentViewModel.class);

        mViewModel.getLiveData().observe(this, new Observer<List<ResponseBean>>() {
            @Override
            public void onChanged(@Nullable List<ResponseBean> responseBeans) {
                // The adapter takes the live list itself. Each repository update therefore
                // replaces its whole data set and ends any pending load-more with an empty
                // message.
                mContentAdapter.beans = responseBeans;
                mContentAdapter.notifyDataSetChanged();
                mRecyclerView.completeLoadMore("");
            }
        });
        AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
        // First page uses Aspect.PRE with a null cursor. The entries reach the adapter through the
        // live data above, while mLoadMoreObserver handles the result size and failures.
        mViewModel.mRepository.loadFollowList(mFollowType, mItemId, Aspect.PRE, null,
                new LifecycleBoundAsyObserver<>(this, mLoadMoreObserver));
    }

    private final AsyObserverAdapter<List<ResponseBean>> mLoadMoreObserver = new AsyObserverAdapter<List<ResponseBean>>() {
        @Override
        public final void onSuccess(List<ResponseBean> responseBeans) {
            mRecyclerView.completeLoadMore("");
            // 这里加载更多，最简单的实现，如果发现没有新数据了，拖动的时候，提示已加载完所有
            // 连续两次的时候才提示
            int size = CollectionUtil.sizeOf(responseBeans);
            // Suppose a result of 20 sets mListDataSize to 20. The next two results still sized 20
            // raise the counter to 1, then to 2; the second shows the snackbar and resets the
            // counter to 0. An empty result changes nothing.
            if (mListDataSize < size) {
                mListDataSize = size;
            } else if (size > 0) {
                mSnackbarShowTime++;
                if (mSnackbarShowTime == 2) {
                    mSnackbarShowTime = 0;
                    showSnackbar(mRecyclerView, getResources().getString(R.string.tips_have_limits), getResources().getColor(R.color.default_gray75),
                            getResources().getColor(R.color.lf_color_white), Snackbar.LENGTH_SHORT);
                }
            }
        }

        @Override
        public final void onFailure(Failure failure) {
            // Every failure ends loading with the common error text. Only network and empty-data
            // failures are forwarded, and only when a listener is set.
            String endTips = getResources().getString(R.string.common_tips_error);
            mRecyclerView.completeLoadMore(endTips);
            if (failure != null && mListDataListener != null) {
                if (failure instanceof NetworkErrorFailure) {
                    mListDataListener.onNetworkError();
                } else if (failure instanceof EmptyDataFailure) {
                    mListDataListener.onListDataEmpty();
                }
            }
        }
    };

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // Returns an empty array, so no module events are subscribed.
        return new Class[0];
    }
}
