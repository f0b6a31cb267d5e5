/*
 * Shows a small popup above an anchor view, centred on the anchor's current touch x, with the
 * anchor's progress string in a white rounded box and an arrow below it. show() opens the popup
 * with showAsDropDown the first time, and repositions it with update() while it stays open. Both
 * paths lift it above the anchor by the anchor's height plus the popup's own height and an arrow
 * gap. After each placement the arrow's margins are recomputed so it still points at the touch
 * when the box would cross the left or right screen edge.
 */
package com.elrinix.biubiu.media.video.ui.edit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

final public class ProgressIndicatorPopup {

    /**
     * Width of the default display, or 0 when no WindowManager is returned; used only for the
     * right-edge check in updateArrowPosition.
     */
    private final int screenWidth;
    private Context context;
    private IAnchorView anchorView;
    private View indicatorView;
    private View containerView;
    private ArrowView arrowView;
    private TextView progressText;
    private PopupWindow popupWindow;
    /**
     * Reused buffer that every updateArrowPosition call fills with the anchor's on-screen x and y.
     */
    private int[] anchorLocation = new int[2];
    /**
     * Extra vertical gap of 5dp added to the upward offset so the arrow clears the anchor.
     */
    private int arrowOffset;

    public ProgressIndicatorPopup(Context context, IAnchorView anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        // Inflated with no parent; the PopupWindow below supplies its WRAP_CONTENT size.
        indicatorView = View.inflate(this.context, R.layout.lf_video_clip_progress_indicatior, null);
        containerView = indicatorView.findViewById(R.id.indicator_container);
        containerView.setBackgroundDrawable(makeIndicatorDrawable(this.context));
        arrowView = (ArrowView) indicatorView.findViewById(R.id.indicator_arrow);
        arrowView.setColor(this.context.getResources().getColor(R.color.lf_color_white));
        progressText = (TextView) indicatorView.findViewById(R.id.tv_progress);
        // The last argument false makes the popup non-focusable, so touches keep going to the
        // anchor while it is shown.
        popupWindow = new PopupWindow(indicatorView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        arrowOffset = DensityUtil.dip2px(this.context, 5);
        WindowManager wmManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = (wmManager != null ? wmManager.getDefaultDisplay().getWidth() : 0);
    }

    /**
     * Eight radii are two (x, y) values for each of the four corners, so every corner gets the
     * same 2dp rounding.
     */
    private static GradientDrawable makeIndicatorDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int radius_value = DensityUtil.dip2px(context, 2);
        drawable.setCornerRadii(new float[] { radius_value, radius_value, radius_value, radius_value,
                radius_value, radius_value, radius_value, radius_value });
        drawable.setColor(context.getResources().getColor(R.color.lf_color_white));
        return drawable;
    }

    public final void show() {
        if (popupWindow.isShowing()) {
            float xOffsets = this.anchorView.getTouchX();
            this.progressText.setText(this.anchorView.getProgressString());
            // measure(0, 0) measures with UNSPECIFIED specs so the measured width and height
            // reflect the text just set; the offsets below read them.
            this.popupWindow.getContentView().measure(0, 0);
            // y example: anchor height 100, top padding 10, popup height 40, arrowOffset 5 gives
            // -(100 + 40 - 10 + 5) = -135, raising the box above the anchor; -1 for width and
            // height keeps the current size.
            this.popupWindow.update(this.anchorView.getView(),
                    (int) (xOffsets - this.popupWindow.getContentView().getMeasuredWidth() / 2),
                    -(this.anchorView.getView().getMeasuredHeight()
                            + this.popupWindow.getContentView().getMeasuredHeight()
                            - this.anchorView.getView().getPaddingTop()
                            + arrowOffset - 0),
                    -1, -1);
            updateArrowPosition(xOffsets);
        } else {
            float xOffsets = this.anchorView.getTouchX();
            if (!this.popupWindow.isShowing()) {
                this.progressText.setText(this.anchorView.getProgressString());
                this.popupWindow.getContentView().measure(0, 0);
                this.popupWindow.showAsDropDown(this.anchorView.getView(),
                        (int) (xOffsets - this.popupWindow.getContentView().getMeasuredWidth() / 2f),
                        -(this.anchorView.getView().getMeasuredHeight()
                                + this.popupWindow.getContentView().getMeasuredHeight()
                                - this.anchorView.getView().getPaddingTop()
                                + arrowOffset));
                updateArrowPosition(xOffsets);
            }
        }
    }

    public final void dismiss() {
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * px + xOffset is the touch point in screen x; the arrow moves only when half the popup width
     * would not fit between that point and a screen edge.
     */
    private void updateArrowPosition(float xOffset) {
        this.anchorView.getView().getLocationOnScreen(this.anchorLocation);
        int px = this.anchorLocation[0];
        if (px + xOffset < this.popupWindow.getContentView().getMeasuredWidth() / 2) {
            // Left edge example: popup width 120, px 0, xOffset 20 gives margin -(60 - 0 - 20) =
            // -40.
            int margin = -(int)
                    (this.popupWindow.getContentView().getMeasuredWidth() / 2 - px - xOffset);
            setArrowMargins(margin, -1, -1, -1);
        } else if (screenWidth - px - xOffset < this.popupWindow.getContentView().getMeasuredWidth() / 2) {
            // Right edge example: screenWidth 1080, px 0, xOffset 1050, width 120 gives margin 60
            // - 30 = 30.
            int margin = (int)
                    (this.popupWindow.getContentView().getMeasuredWidth() / 2 - (screenWidth - px - xOffset));
            setArrowMargins(margin, -1, -1, -1);
        } else {
            setArrowMargins(0, 0, 0, 0);
        }
    }

    /**
     * A value of -1 keeps that side's current margin; nothing changes unless the arrow's layout
     * params are MarginLayoutParams.
     */
    private void setArrowMargins(int margin_left, int margin_top, int margin_right, int margin_bottom) {
        if (this.arrowView != null) {
            ViewGroup.LayoutParams layoutParams = this.arrowView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.setMargins(
                        margin_left == -1 ? marginLayoutParams.leftMargin : margin_left,
                        margin_top == -1 ? marginLayoutParams.topMargin : margin_top,
                        margin_right == -1 ? marginLayoutParams.rightMargin : margin_right,
                        margin_bottom == -1 ? marginLayoutParams.bottomMargin : margin_bottom);
                // requestLayout is needed for the new margins to take effect.
                this.arrowView.requestLayout();
            }
        }
    }

}
