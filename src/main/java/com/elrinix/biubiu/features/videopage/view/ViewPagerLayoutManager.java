/*
 * Lays out a RecyclerView linearly and snaps it one page at a time through an inner
 * PagerSnapHelper subclass, sending page events to viewPagerListener. When scrolling goes idle, or
 * a layout completes while not scrolling, every attached child is reported with whether it is the
 * snap view. When a child detaches, its adapter position is reported together with the sign of the
 * last scroll delta. The snap helper aligns the target page's start edge with the list start, and
 * a fling while the snap view's top is within 40 dp of zero settles back on that page instead of
 * moving on. onAttachedToWindow must run before any page dispatch, since dispatchPageSelected
 * reads the stored recyclerView.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.elrinix.common.util.device.DisplayUtil;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;
    /**
     * Assigned by same-package code; while null, no page events are sent.
     */
    OnViewPagerListener viewPagerListener;

    public ViewPagerLayoutManager(Context context, int orientation) {
        this(context, orientation, false);
    }

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initSnapHelper();
    }

    private void initSnapHelper() {
        // Created at construction but bound to a list only in onAttachedToWindow.
        snapHelper = new PageSnapHelper();
    }

    /**
     * Stored on attach; dispatchPageSelected asks it for its layout manager.
     */
    private RecyclerView recyclerView;
    
    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        // 将 snapHelper 绑定到 RecyclerView
        // Detaches from the previous RecyclerView first, so it keeps no listeners pointing at this
        // helper. A RecyclerView holds one fling listener; binding throws rather than replacing
        // one already set.
        snapHelper.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        // Removing first means that attaching again does not register the listener twice.
        this.recyclerView.removeOnChildAttachStateChangeListener(attachStateListener);
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    /**
     * True in any state other than idle, so onLayoutCompleted does not report while a drag or
     * settle is under way.
     */
    boolean isScrolling;

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE: // 滚动静止
                // Reports before clearing the flag.
                dispatchPageSelected();
                isScrolling = false;
                break;
            default:
                isScrolling = true;
                break;
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // 布局完成且未在滚动时，重新回调选中页面
        if (!isScrolling) {
            // Also reports after layouts such as the first fill or a data change, as long as
            // nothing is scrolling.
            dispatchPageSelected();
        }
    }

    // 记录最后一次 scroll 的位移
    private int lastScrollDelta;

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A positive delta moves toward later items; the sign is read when children detach.
        lastScrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    /**
     * 监听 seleted 居中，页面切换回调
     */
    private void dispatchPageSelected() {
        if (viewPagerListener != null) {
            // May be null, and then every child is reported as not selected.
            View seletedView = snapHelper.findSnapView(this); // 处于中央的 view
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Walks only the attached children, not every adapter item.
            int itemCount = layoutManager.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View itemView = layoutManager.getChildAt(i);
                if (itemView == seletedView) {
                    viewPagerListener.onPageSelected(true, itemView);
                } else {
                    viewPagerListener.onPageSelected(false, itemView);
                }
            }
        }
    }

    // 子 view 脱离时回调页面释放，参数表示最后一次滚动的方向
    private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {

        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // A delta of 0 counts as the positive case; after dy 30 a detached child reports true,
            // and after dy -30 it reports false.
            if (lastScrollDelta >= 0) {
                if (viewPagerListener != null) {
                    viewPagerListener.onPageRelease(true, getPosition(view));
                }
            } else {
                if (viewPagerListener != null) {
                    viewPagerListener.onPageRelease(false, getPosition(view));
                }
            }
        }
    };

    /* *
     * 自定义 SnapHelper
     */
    private final class PageSnapHelper extends PagerSnapHelper {

        @Nullable
        private OrientationHelper horizontalHelper;

        @Nullable
        private OrientationHelper verticalHelper;

        @Override
        @Nullable
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // out[0] is filled only when it scrolls horizontally and out[1] only when vertically; otherwise
            // each is 0.
            int[] out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                // Helpers are cached and rebuilt only when a different layout manager is passed
                // in.
                if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
                    horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                }
                out[0] = computeOffset(layoutManager, targetView, horizontalHelper);
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
                    verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                }
                out[1] = computeOffset(layoutManager, targetView, verticalHelper);
            } else {
                out[1] = 0;
            }

            return out;
        }

        // 计算滚动距离
        private int computeOffset(@NonNull RecyclerView.LayoutManager layoutManager,
                                  @NonNull View targetView,
                                  OrientationHelper helper) {
            // Aligns start edges, not centres: a child starting at 120 with a container start of
            // 20 gives 100. containerStart is the start padding only when the list clips to padding.
            final int childStart = helper.getDecoratedStart(targetView);
            final int containerStart = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
            return childStart - containerStart;
        }

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            boolean result = false;
            View centerView = findSnapView(ViewPagerLayoutManager.this);
            // With 40 dp at 120 px, a snap view whose top is at -80 is snapped back to, while one
            // at -200 gets the default page fling.
            if (centerView != null && Math.abs(centerView.getTop()) < DisplayUtil.dpToPx(40)) {
                // The scroller comes from SnapHelper and may be null; the fling is then left
                // unhandled.
                RecyclerView.SmoothScroller scroller = createScroller(ViewPagerLayoutManager.this);
                if (scroller != null) {
                    int position = ViewPagerLayoutManager.this.getPosition(centerView);
                    if (position != RecyclerView.NO_POSITION) {
                        scroller.setTargetPosition(position);
                        ViewPagerLayoutManager.this.startSmoothScroll(scroller);
                        result = true;
                    }
                }
            } else {
                // PagerSnapHelper's own fling logic picks the next or previous page.
                result = super.onFling(velocityX, velocityY);
            }
            return result;
        }

        PageSnapHelper() {
            super();
        }
    }
}
