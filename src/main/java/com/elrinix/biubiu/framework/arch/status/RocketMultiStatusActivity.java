/*
 * Base activity that, after any setContentView variant, looks up a MultiStateLayout by a fixed id
 * and connects it to a state view provider. Subclasses can supply a provider and a click listener
 * through two hooks. showStatus and getViewStatus forward to that layout, and they do nothing or
 * report STATE_CONTENT when the content has no such layout.
 */
package com.elrinix.biubiu.framework.arch.status;

import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.uisupport.status.MultiStateLayout;
import com.elrinix.biubiu.framework.arch.BaseLifecycleActivity;

/**
 * 多状态界面的Activity
 */
public abstract class RocketMultiStatusActivity extends BaseLifecycleActivity {

    /**
     * State codes shared with the provider and passed unchanged to MultiStateLayout.showState.
     */
    public static final int STATE_CONTENT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_NO_NETWORK = 5;

    private MultiStateLayout mMultiStateLayout;
    private RocketDefaultMultiStatusProvider mStatusProvider;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Must run after super.setContentView so the id can be found in the new content; every
        // call initialises the layout again.
        initMultiStatusLayout();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initMultiStatusLayout();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initMultiStatusLayout();
    }

    private void initMultiStatusLayout() {
        // A missing id, or a view of another type, leaves mMultiStateLayout as it was before.
        View view = findViewById(R.id.activity_multi_status_layout);
        if (view instanceof MultiStateLayout) {
            mMultiStateLayout = (MultiStateLayout) view;
            if (mMultiStateLayout != null) {
                mStatusProvider = createCustomStateViewProvider();
                if (mStatusProvider == null) {
                    mStatusProvider = new RocketDefaultMultiStatusProvider();
                }
                // Assigned even on a custom provider, so a null returned by
                // getStateViewClickListener overwrites any listener that provider already held.
                mStatusProvider.clickListener = getStateViewClickListener();
                mMultiStateLayout.init(mStatusProvider);
                // 把原来的内容View设置到多状态Layout中
                if (mMultiStateLayout.getChildCount() > 0) {
                    // Only the first child is handed over as the content view.
                    View child = mMultiStateLayout.getChildAt(0);
                    mMultiStateLayout.setContentView(child);
                }
            }
        }
    }

    /**
     * Hook for subclasses; returning null selects RocketDefaultMultiStatusProvider.
     */
    public RocketDefaultMultiStatusProvider createCustomStateViewProvider(){
        return null;
    }

    public RocketDefaultMultiStatusProvider.ClickListener getStateViewClickListener() {
        return null;
    }

    /**
     * 主动调用显示多状态View的接口
     * @param originState 分别传递STATE_CONTENT,STATE_LOADING,STATE_EMPTY,STATE_ERROR,STATE_NO_NETWORK
     */
    public void showStatus(int originState) {
        if (mMultiStateLayout != null) {
            mMultiStateLayout.showState(originState);
        }
    }

    public int getViewStatus() {
        return mMultiStateLayout != null ? mMultiStateLayout.getViewState() : STATE_CONTENT;
    }
}
