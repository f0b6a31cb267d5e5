/*
 * Callbacks a page-by-page scroller raises when a page is released or selected.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.view.View;

public interface OnViewPagerListener {

    /**
     * 页面释放时触发
     */
    void onPageRelease(boolean isUp, int position);

    /**
     * 选中一个页面时触发
     */
    void onPageSelected(boolean isBottom, View view);
}
