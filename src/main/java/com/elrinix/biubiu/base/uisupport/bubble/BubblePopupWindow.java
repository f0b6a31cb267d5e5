/*
 * Shows a wrap-sized bubble popup beside an anchor view on one of four sides, measuring its
 * content on demand to place it. setBubbleView must come before show, since placement measures the
 * content view. Calling show while the popup is up dismisses it instead.
 */
package com.elrinix.biubiu.base.uisupport.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrinix.common.util.device.DisplayUtil;

public class BubblePopupWindow extends PopupWindow {
    private Context mContext;

    public BubblePopupWindow(Context context) {
        super();
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);// allow the popup to extend past the screen edges
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBubbleView(View contentView) {
        // Gives a view inflated without a parent wrap-content layout params before it becomes the
        // content.
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(contentView);
    }

    public void setParam(int width, int height) {
        setWidth(width);
        setHeight(height);

    }

    public void show(View parent) {
        show(parent, Gravity.TOP);
    }

    /**
     * Only LEFT, TOP, BOTTOM and RIGHT place the popup; any other gravity shows nothing.
     */
    public void show(View parent, int gravity) {
        if (!isShowing()) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            switch (gravity) {
                case Gravity.LEFT:
                    // The popup's right edge meets the anchor's left edge, and its top is raised
                    // by half the anchor's height.
                    showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - getMeasuredWidth(), location[1] - parent.getHeight() / 2);
                    break;

                case Gravity.TOP:
                    // The popup is centred over the anchor with its bottom at the anchor's top. If
                    // its right edge would pass the screen, it shifts left by the overflow plus
                    // 6dp; for example, screen 1080, x 900 and width 300 give offset -120.
                    int midPointX = location[0] + parent.getWidth() / 2 - getMeasuredWidth() / 2;
                    int offsetX = getOffsetX(midPointX, getMeasuredWidth());
                    if (offsetX < 0) {
                        showAtLocation(parent, Gravity.NO_GRAVITY, midPointX + offsetX - DisplayUtil.dpToPx(6.0f), location[1] - getMeasureHeight());
                    } else {
                        showAtLocation(parent, Gravity.NO_GRAVITY, midPointX, location[1] - getMeasureHeight());
                    }
                    break;

                case Gravity.BOTTOM:
                    showAsDropDown(parent, parent.getWidth() / 2 - getMeasuredWidth() / 2, 0);
                    break;

                case Gravity.RIGHT:
                    showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth(), location[1] - parent.getHeight() / 2);
                    break;
            }

        } else {
            dismiss();
        }
    }

    /**
     * Returns the space between the popup's right edge and the screen's right edge; a negative
     * value means overflow.
     */
    private int getOffsetX(int relativeX, int width) {
        return DisplayUtil.getScreenWidth() - (relativeX + width);
    }

    public int getMeasureHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so this returns the content's natural size,
        // recomputed on every call.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    public int getMeasuredWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }
}
