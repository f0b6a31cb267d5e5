/*
 * Stacks one child view per state in a frame and shows one at a time. Views come from
 * setContentView or addStateView, or are built on first use in showState by the provider given to
 * init. Each view is recorded in a state-keyed map and attached as a child if it has no parent.
 * showState hides every mapped view before showing the chosen one.
 */
package com.elrinix.biubiu.base.uisupport.status;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.HashMap;
import java.util.Map;

public class MultiStateLayout extends FrameLayout {

    private Map<Integer, View>  mStateViewMap = new HashMap<>();
    private IStateViewProvider  mStateViewProvider;

    private static final int IDLE   = -1;
    /**
     * Holds IDLE (-1) until the first showState call that finds or creates a view.
     */
    private int              mCurState;

    public MultiStateLayout(Context context) {
        super(context);
        mCurState = IDLE;
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurState = IDLE;
    }

    public MultiStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurState = IDLE;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MultiStateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mCurState = IDLE;
    }

    /**
     * 初始化
     */
    public void init(IStateViewProvider provider) {
        // Replaces the map, so call this before setContentView or addStateView; views registered
        // earlier stay attached as children but are no longer tracked or hidden.
        mStateViewProvider = provider;
        mStateViewMap = new HashMap<>();
    }

    /**
     * 获取当前状态
     */
    public int getViewState() {
        return mCurState;
    }

    /**
     * 设置内容布局
     */
    public void setContentView(View view) {
        addStateView(IStateViewProvider.STATE_CONTENT, view);
    }

    /**
     * 显示对应的状态的布局
     */
    public void showState(final int state) {
        CollectionUtil.walkMap(mStateViewMap, new CollectionUtil.MapVisitor() {
            @Override
            public void walk(Object key, Object value) {
                View v = (View) value;
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        });

        // A missing view is built on demand, which needs init to have set a provider. If the
        // provider returns null, addStateView reports a failure, every view stays hidden and
        // mCurState keeps its old value.
        View view = mStateViewMap.get(state);
        if (view == null) {
            view = mStateViewProvider.createStateView(getContext(), state);
            addStateView(state, view);
        }

        if (view != null) {
            view.setVisibility(View.VISIBLE);
            mCurState = state;
        }
    }

    /**
     * 添加状态布局
     */
    public void addStateView(int state, View view) {
        if (view != null) {
            mStateViewMap.put(state, view);
            // A view that already has a parent is only recorded in the map, not attached again; a
            // newly attached view stays visible until the next showState call.
            if (view.getParent() == null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams == null) {
                    addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                } else {
                    addView(view);
                }
            }
        } else {
            AssertUtil.fail("can not find state view:" + state);
        }
    }

    /**
     * 获取状态布局
     */
    public View getStateView(int state) {
        return mStateViewMap.get(state);
    }
}
