/*
 * Single-method callback for a pager's scroll-state changes, passed as an int.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new;

// 此接口相当于pageScrollListener中 onPageScrollStateChanged里的信息
public interface IPageScrollStateListener {
    void onPageScrollStateChanged(int state);
}
