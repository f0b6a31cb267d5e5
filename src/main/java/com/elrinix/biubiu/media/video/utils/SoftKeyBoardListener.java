/*
 * Infers soft keyboard show and hide from changes in the window's visible height, watched by a
 * global layout listener on the activity's decor view. The first layout only records that height
 * as the baseline. Later layouts report to visibilityListener when the height drops or grows by
 * more than 200 px, and then store the new height as the baseline.
 */
package com.elrinix.biubiu.media.video.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示，隐藏监听
 */
public final class SoftKeyBoardListener {

    // Activity的根视图
    View rootView;
    // 上次可见区域的高度
    int lastVisibleHeight;

    public interface OnSoftKeyBoardChangeListener {

        void onVisibleChanged(boolean visible);
    }

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 当前可见区域高度
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = visibleHeight;
                    return;
                }
                // Equal heights and changes of 200 px or less keep the old baseline and report
                // nothing. Example: a baseline of 1920 falling to 1100 is a drop of 820, so true
                // is reported and 1100 becomes the baseline; a later rise back to 1920 reports
                // false.
                if (lastVisibleHeight == visibleHeight) {
                    return;
                }

                // 可见状态在变，刷新lastVisibleHeight
                if (lastVisibleHeight - visibleHeight > 200) {
                    // 键盘弹出
                    if (null != visibilityListener) {
                        visibilityListener.onVisibleChanged(true);
                    }
                    lastVisibleHeight = visibleHeight;
                } else if (visibleHeight - lastVisibleHeight > 200) {
                    // 键盘收起
                    if (null != visibilityListener) {
                        visibilityListener.onVisibleChanged(false);
                    }
                    lastVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * Set after construction; until it is set, large changes still move the baseline but no one is
     * told.
     */
    public OnSoftKeyBoardChangeListener visibilityListener;
}
