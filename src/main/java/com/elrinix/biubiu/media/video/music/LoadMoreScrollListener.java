/*
 * Calls onLoadMore when the user stops scrolling a list backed by a LinearLayoutManager with its
 * final item in view, so more data can be paged in. Both scroll callbacks are final, so subclasses
 * only supply onLoadMore.
 */
package com.elrinix.biubiu.media.video.music;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 为了使网络请求更容易使用的封装类，
 * 该类本质上继承OnScrollListener类，并添加一个onLoadMore的方法
 * 而该方法是用于处理当向上滚动RecyclerView实现分页的效果。
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public LoadMoreScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 滚动停止且已滑到列表末尾时加载更多
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) {
            // With 15 items the last index is 14, so 14 + 1 == 15 triggers this. An empty list
            // reports no visible item (-1), so -1 + 1 == 0 triggers it too.
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
