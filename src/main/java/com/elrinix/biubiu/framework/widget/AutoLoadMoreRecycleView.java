/*
 * Extends a list so that reaching the last position while scrolling down asks a listener for more
 * data and shows a progress footer. setAdapter wraps the caller's adapter in LoadMoreAdapter,
 * which appends one footer item only when the wrapped list is non-empty and load-more is enabled.
 * The wrapper also forwards the wrapped adapter's change notifications with the footer counted in.
 * A scroll listener calls canLoadMore, and when it passes, onLoadMoreStart sets mIsLoading. That
 * flag blocks further triggers until the caller reports back through completeLoadMore or
 * completeLoadNoMore, which also update the single footer holder the wrapper created.
 */
package com.elrinix.biubiu.framework.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.List;

/**
 * 可自动加载更多的RecycleView
 * 1.加载更多的布局固定为R.layout.framework_widget_load_more
 * 2.若需要设置完成加载的结果，可通过 completeLoadMore() 或者 completeLoadNoMore() 的参数设置tips
 *
 */
public class AutoLoadMoreRecycleView extends RecyclerView {

    /**
     * The wrapper actually installed on the RecyclerView; it is null after setAdapter(null).
     */
    protected LoadMoreAdapter mAdapter;
    private boolean mEnableLoadMore = true;
    /**
     * View type reserved for the footer; a wrapped adapter that returns this value for its own
     * items would get footer holders for them.
     */
    public static final int ITEM_LOAD_MORE = -1000;
    /**
     * Replaced each time the wrapper inflates a footer. It stays null until the footer is first
     * created, so until then the start and complete methods only change mIsLoading.
     */
    private FooterViewHolder mFooterViewHolder;
    private boolean mIsLoading;
    /**
     * When true, the content-height check in isChildFitRecycleView is skipped.
     */
    private boolean mAutoLoadMoreForNotFit = true;
    private LoadMoreListener mListener;
    private ListScrollerWatcher mListScrollerWatcher;
    /**
     * Opaque white as ARGB; it is applied only when a footer holder is created.
     */
    private int mLoadMoreTipsTextColor = 0xffffffff;

    public AutoLoadMoreRecycleView(Context context) {
        super(context);
        init();
    }

    public AutoLoadMoreRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadMoreRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            // Remembered from the last onScrolled so the idle-state check uses the direction of
            // the scroll that just ended.
            private boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking again on idle catches the case where scrolling stops with the footer
                // already in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (canLoadMore(isScrollingDown)) {
                        onLoadMoreStart();
                        if (mListener != null) {
                            mListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A zero dy also counts as downward, so a scroll callback with no movement can
                // start a load when the last item is visible.
                isScrollingDown = (dy >= 0);
                if (canLoadMore(isScrollingDown)) {
                    onLoadMoreStart();
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Returns -1 for any layout manager other than linear or staggered, so those never trigger a
     * load. For staggered grids it takes the largest per-span result, e.g. spans reporting 7 and 9
     * give 9.
     */
    private int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int lastItemPosition = -1;

        if (layoutManager instanceof LinearLayoutManager) {
            lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = manager.findLastVisibleItemPositions(null);
            int max = -1;
            for (int value : lastPositions) {
                max = Math.max(max, value);
            }
            lastItemPosition = max;
        }
        return lastItemPosition;
    }

    /**
     * Once past the early checks, this needs a layout manager to be set.
     */
    private boolean canLoadMore(boolean isScrollingDown) {
        //mIsLoading：正在load更多数据，则不在继续load
        if (!mEnableLoadMore || mListener == null || mIsLoading || !isScrollingDown) {
            return false;
        }

        int lastItemPosition = findLastVisibleItemPosition();
        int visibleItemCount = getLayoutManager().getChildCount();
        int itemCount = getLayoutManager().getItemCount();

        // With 20 wrapped items plus the footer, itemCount is 21, so a load fires only when
        // position 20, the footer, is the last visible item.
        if (visibleItemCount > 0 && isChildFitRecycleView() && (lastItemPosition == (itemCount - 1))) { // last
            return true;
        }

        return false;
    }

    private boolean isChildFitRecycleView() {
        if (mAutoLoadMoreForNotFit) {
            //强制让每个都能auto load
            return true;
        } else {
            // Sums the heights of the attached children only, e.g. three 100px rows in a 500px
            // list give 300 < 500, which returns false so no automatic load happens.
            int mTotalHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                mTotalHeight += getChildAt(i).getHeight();
            }
            return mTotalHeight >= getHeight();
        }
    }

    public void setEnableLoadMore(boolean enable) {
        boolean changed = mEnableLoadMore != enable;
        mEnableLoadMore = enable;
        // The footer exists only when the wrapped list is non-empty, so an empty list needs no
        // notification.
        if (mAdapter != null && changed && mAdapter.wrappedAdapter.getItemCount() > 0) {
            if (enable) {
                // With 10 wrapped items, enabling makes getItemCount 11 and inserts the footer at
                // position 10.
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            } else {
                // After disabling, getItemCount already returns the wrapped count, e.g. 10, which
                // is exactly the old footer position being removed.
                mAdapter.notifyItemRangeRemoved(mAdapter.getItemCount(), 1);
            }
        }
    }

    public void setAutoLoadMoreForNotFit(boolean autoLoadMoreForNotFit) {
        this.mAutoLoadMoreForNotFit = autoLoadMoreForNotFit;
    }

    /**
     * Called internally before the listener runs; calling it directly also blocks automatic loads
     * until a complete method is called.
     */
    public void onLoadMoreStart() {
        if (mFooterViewHolder != null) {
            mFooterViewHolder.resultText.setVisibility(INVISIBLE);
            mFooterViewHolder.progressBar.setVisibility(VISIBLE);
        }
        mIsLoading = true;
    }

    /**
     * 完成加载，设置完成结果载入view的文案
     *
     * @param result 完成结果
     */
    public void completeLoadMore(String result) {
        if (mFooterViewHolder != null) {
            mFooterViewHolder.resultText.setText(result);
            mFooterViewHolder.resultText.setVisibility(VISIBLE);
            mFooterViewHolder.progressBar.setVisibility(INVISIBLE);
        }
        mIsLoading = false;
    }

    /**
     * 完成加载，没有更多，设置完成结果载入view的文案
     *
     * @param result 完成结果
     */
    public void completeLoadNoMore(String result) {
        if (mFooterViewHolder != null) {
            mFooterViewHolder.resultText.setText(result);
            // The text is shown only when the list can scroll, so a list whose content fits
            // entirely gets no tip. mEnableLoadMore is left unchanged, so later scrolls can still
            // trigger loads.
            if (canScrollVertically(1) || canScrollVertically(-1)) {
                mFooterViewHolder.resultText.setVisibility(VISIBLE);
            } else {
                mFooterViewHolder.resultText.setVisibility(INVISIBLE);
            }
            mFooterViewHolder.progressBar.setVisibility(INVISIBLE);
        }
        mIsLoading = false;
    }

    /**
     * Hook for subclasses; null keeps the layout params inflated from the footer layout.
     */
    protected ViewGroup.LayoutParams getFootViewParams() {
        return null;
    }

    public void setLoadMoreTextColor(int textColor) {
        mLoadMoreTipsTextColor = textColor;
    }

    /**
     * Pixel size; it is applied with unit 0, the pixel unit of setTextSize.
     */
    protected int getFootViewTextSize() {
        return DisplayUtil.dpToPx(14.0F);
    }

    /**
     * Used as the progress bar's height in the footer.
     */
    protected int getProBarSize() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    public void enableScrollerWatcher() {
        mListScrollerWatcher = new ListScrollerWatcher(this);
        addOnScrollListener(mListScrollerWatcher);
    }

    /**
     * Does nothing unless enableScrollerWatcher has been called.
     */
    public void onListScrollStateChangeIdle() {
        if (mListScrollerWatcher != null) {
            ListScrollerWatcher.onScrollIdle(AutoLoadMoreRecycleView.this);
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        if (adapter != null) {
            final LoadMoreAdapter wrapper = new LoadMoreAdapter(adapter);
            mAdapter = wrapper;
            // Mirrors each change into the wrapper so wrapped positions and wrapper positions stay
            // equal, with the footer always after the last real item.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public final void onChanged() {
                    wrapper.notifyDataSetChanged();
                }

                @Override
                public final void onItemRangeChanged(int positionStart, int itemCount) {
                    wrapper.notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public final void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    wrapper.notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public final void onItemRangeInserted(int positionStart, int itemCount) {
                    // When the list was empty before this insert, the footer appears too, e.g.
                    // inserting 5 items into an empty list reports 6 insertions.
                    int footer = (mEnableLoadMore && itemCount > 0 && adapter.getItemCount() == itemCount) ? 1 : 0;
                    wrapper.notifyItemRangeInserted(positionStart, itemCount + footer);
                }

                @Override
                public final void onItemRangeRemoved(int positionStart, int itemCount) {
                    // When the removal empties the list, the footer goes as well, e.g. removing
                    // the last 3 items reports 4 removals.
                    int footer = (mEnableLoadMore && itemCount > 0 && adapter.getItemCount() == 0) ? 1 : 0;
                    wrapper.notifyItemRangeRemoved(positionStart, itemCount + footer);
                }

                @Override
                public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    wrapper.notifyItemMoved(fromPosition, toPosition);
                }
            });
        } else {
            mAdapter = null;
        }

        // swapAdapter with true recycles the views held from the previous adapter.
        super.swapAdapter(mAdapter, true);
    }

    /**
     * Positions 0 to N-1 map straight to the wrapped adapter, and position N is the footer when
     * enabled.
     */
    public final class LoadMoreAdapter extends Adapter<ViewHolder> {

        public Adapter wrappedAdapter;

        public LoadMoreAdapter(@NonNull Adapter adapter) {
            wrappedAdapter = adapter;
        }

        @Override
        public final int getItemViewType(int position) {
            return (getItemCount() - 1 == position && mEnableLoadMore ? ITEM_LOAD_MORE : wrappedAdapter.getItemViewType(position));
        }

        @NonNull
        @Override
        public final ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder;
            if (viewType == ITEM_LOAD_MORE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.framework_widget_load_more, parent, false);
                ViewGroup.LayoutParams layoutParams = getFootViewParams();
                if (layoutParams != null) {
                    view.setLayoutParams(layoutParams);
                }
                // Both the progress bar and the tip start hidden until a load starts or completes.
                mFooterViewHolder = new FooterViewHolder(view);
                mFooterViewHolder.resultText.setVisibility(INVISIBLE);
                mFooterViewHolder.resultText.setTextColor(mLoadMoreTipsTextColor);
                mFooterViewHolder.resultText.setTextSize(0, getFootViewTextSize());
                // Changes the inflated layout params in place before the holder is attached.
                mFooterViewHolder.progressBar.getLayoutParams().height = getProBarSize();
                mFooterViewHolder.progressBar.setVisibility(INVISIBLE);
                holder = mFooterViewHolder;
            } else {
                holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
            }

            return holder;
        }

        @Override
        public final void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The footer has no data, so only wrapped items are bound.
            if (getItemViewType(position) != ITEM_LOAD_MORE) {
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public final void onViewRecycled(@NonNull ViewHolder holder) {
            // The footer holder was not created by the wrapped adapter, so its lifecycle callbacks
            // are not forwarded.
            if (!(holder instanceof FooterViewHolder)) {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public final void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof FooterViewHolder)) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public final void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof FooterViewHolder)) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public final void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (getItemViewType(position) != ITEM_LOAD_MORE) {
                wrappedAdapter.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public final long getItemId(int position) {
            // The footer falls back to the base Adapter id, which is NO_ID.
            return getItemViewType(position) != ITEM_LOAD_MORE ? wrappedAdapter.getItemId(position) : super.getItemId(position);
        }

        @Override
        public final int getItemCount() {
            int count = wrappedAdapter.getItemCount();
            // An empty wrapped list gets no footer, so it shows nothing and can never trigger a
            // load.
            if (count == 0) {
                count = 0;
            } else if (mEnableLoadMore) {
                count += 1;
            }
            return count;
        }
    }

    private final class FooterViewHolder extends ViewHolder {
        private ProgressBar progressBar;
        private TextView resultText;

        private FooterViewHolder(View itemView) {
            super(itemView);
            // The footer layout must contain views with ids loading and result.
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading);
            resultText = (TextView) itemView.findViewById(R.id.result);
        }
    }

    public interface LoadMoreListener {
        /**
         * 加载更多监听
         */
        void onLoadMore();
    }
}
