/*
 * Stacks several alternative child views, such as content, loading, empty and error, inside a
 * pull-to-refresh container and shows one at a time. Views are registered under one of four fixed
 * ids in mLayerViewArray, and switchLayer makes the chosen one VISIBLE while setting every other
 * registered view to GONE. mCurLayerId records the visible layer and is checked by both
 * addLayerView and switchLayer. A single listener receives layer clicks keyed by layer id, and
 * autoSwipeToRefresh starts a refresh from code.
 */
package com.elrinix.biubiu.framework.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elrinix.biubiu.R;

/**
 * 该layout有以下特点：
 * 1. 可显示多个layer (内容、loading、empty、error...).
 * 2. 下拉刷新功能, 可关闭.
 */
public class MultiLayerSwipeRefreshLayout extends SwipeRefreshLayout {
    public static final int LAYER_CONTENT = R.id.common_layer_id_content;
    public static final int LAYER_EMPTY = R.id.common_layer_id_empty;
    public static final int LAYER_ERROR = R.id.common_layer_id_error;
    public static final int LAYER_LOADING = R.id.common_layer_id_loading;

    private static final String TAG = "MultiLSRL";
    private boolean mEnablePullToRefresh = true;
    private OnRefreshListener mOnRefreshListener;
    /**
     * Holds at most four entries, since addLayerView accepts only the four layer ids.
     */
    private SparseArray<View> mLayerViewArray = new SparseArray<>(3);
    /**
     * Marks that no layer has been shown yet.
     */
    private int mCurLayerId = Integer.MIN_VALUE;
    private OnLayerViewClickListener mOnLayerClickListener;

    public MultiLayerSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public MultiLayerSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starting from a new array drops any views registered before inflation finished.
        mLayerViewArray = new SparseArray<>(3);
        // findViewById searches the whole subtree, so layer views may be nested.
        View contentView = findViewById(LAYER_CONTENT);
        View emptyView = findViewById(LAYER_EMPTY);
        View errorView = findViewById(LAYER_ERROR);
        View loadingView = findViewById(LAYER_LOADING);

        addLayerView(LAYER_CONTENT, contentView);
        addLayerView(LAYER_LOADING, loadingView);
        addLayerView(LAYER_EMPTY, emptyView);
        addLayerView(LAYER_ERROR, errorView);
    }

    /**
     * Never adds the view to the hierarchy, so the view must already be placed in the layout to
     * appear.
     */
    public void addLayerView(final int layerId, View view) {
        if (view == null) {
            return;
        }

        if (!(layerId == LAYER_CONTENT || layerId == LAYER_EMPTY || layerId == LAYER_ERROR || layerId == LAYER_LOADING)) {
            return;
        }

        // The view's own id is overwritten with the layer id.
        view.setId(layerId);
        View oldView = mLayerViewArray.get(layerId);
        if (oldView != null && oldView != view) {
            // A replaced view is only hidden and stays in the hierarchy.
            oldView.setVisibility(GONE);
        }
        mLayerViewArray.put(layerId, view);
        // New layers start hidden unless they replace the current layer. Right after inflation no
        // layer is current, so every layer, content included, stays GONE until switchLayer is called.
        view.setVisibility(layerId == mCurLayerId ? VISIBLE : GONE);
        // Gives a newly added view the same click routing as the existing layers; any listener set
        // on the view directly is replaced or cleared.
        if (mOnLayerClickListener != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnLayerClickListener.onLayerViewClick(layerId);
                }
            });
        } else {
            view.setOnClickListener(null);
        }
        switchLayer(mCurLayerId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * 切换不同的视图显示
     */
    public void switchLayer(int layerId) {
        // Asking for the current layer again does nothing, so visibilities are not reapplied.
        if (mCurLayerId == layerId) {
            return;
        }

        View child = mLayerViewArray.get(layerId);
        if (child == null) {
            // An unregistered id leaves the current layer and all visibilities unchanged.
            Log.w(TAG, "Layer View not found, layerId:" + layerId);
            return;
        }

        mCurLayerId = layerId;
        // For example, with content, loading and empty registered, switchLayer(LAYER_EMPTY) shows
        // only the empty view and sets the other two to GONE.
        for (int i = 0; i < mLayerViewArray.size(); i++) {
            int key = mLayerViewArray.keyAt(i);
            View layer = mLayerViewArray.get(key);
            layer.setVisibility((key == layerId ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * 获取当前可见的视图layerId
     */
    public int getCurrentLayerId() {
        return mCurLayerId;
    }

    /**
     * 获取制定id的视图
     */
    public View getLayerView(int layerId) {
        return mLayerViewArray.get(layerId);
    }

    /**
     * 设置view的点击监听.
     * 不允许重新设置 OnClickListener, 如果设置了，则回调给listener，listener决定切换layer状态.
     */
    public void setOnLayerClickListener(OnLayerViewClickListener listener) {
        // Each callback reads this field at click time and passes the key captured for its view;
        // null removes click handling from every layer.
        mOnLayerClickListener = listener;
        for (int i = 0; i < mLayerViewArray.size(); i++) {
            final int key = mLayerViewArray.keyAt(i);
            final View layerView = mLayerViewArray.get(key);
            if (listener == null) {
                layerView.setOnClickListener(null);
            } else {
                layerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnLayerClickListener.onLayerViewClick(key);
                    }
                });
            }
        }
    }

    @Override
    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        // A copy is kept because setRefreshing(true) by itself does not call the listener.
        mOnRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    public void autoSwipeToRefresh() {
        // Skipping when a refresh is already running prevents a second onRefresh call.
        if (!isRefreshing()) {
            setRefreshing(true);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params fill this layout in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 是否启用下拉刷新
     */
    public void setEnablePullToRefresh(boolean enable) {
        mEnablePullToRefresh = enable;
        // The enabled state is what turns the pull gesture on or off; the boolean field is only
        // stored.
        setEnabled(mEnablePullToRefresh);
    }

    public interface OnLayerViewClickListener {
        void onLayerViewClick(int layerId);
    }
}
