package com.elrinix.biubiu.features.base.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.framework.widget.MultiLayerSwipeRefreshLayout;
import com.elrinix.common.util.device.DisplayUtil;

public class RocketSwipeRefreshLayout extends MultiLayerSwipeRefreshLayout {

    /**
     * Holds the last disallow request from a child. It is cleared when each gesture starts or ends,
     * so the next gesture can be intercepted again.
     */
    private boolean mDisallowIntercept;

    public RocketSwipeRefreshLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public RocketSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setProgressViewOffset(true, DisplayUtil.dpToPx(5.0F), DisplayUtil.dpToPx(20.0F));
        int progressBackgroundColor = android.R.color.white;
        setProgressBackgroundColorSchemeResource(progressBackgroundColor);
        // default indicator size
        setSize(1);
        setColorSchemeResources(R.color.default_background);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A child's disallow request lasts only for the current gesture. Resetting on DOWN, UP or
        // CANCEL starts the next gesture with refresh interception enabled.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            mDisallowIntercept = false;
        }
        // While a child holds the flag, the parent's intercept logic is not run at all.
        return !mDisallowIntercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Stored so onInterceptTouchEvent returns false for the rest of the gesture.
        mDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
