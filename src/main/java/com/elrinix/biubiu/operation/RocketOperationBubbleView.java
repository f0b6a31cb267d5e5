/*
 * Wraps a non-focusable popup with an icon and a close button and forwards its events, each
 * carrying the data field, to an optional Callback. A close click first calls onClose and then
 * dismisses the popup, which in turn fires onDismiss through the dismiss listener. Callers create
 * and assign animatorSet; this class only ends it.
 */
package com.elrinix.biubiu.operation;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.uisupport.bubble.BubblePopupWindow;

public final class RocketOperationBubbleView<T> {
    /**
     * Set by callers; stopAnimation ends it, which snaps the animated properties to their final
     * keyframe values.
     */
    public AnimatorSet animatorSet;
    public Callback callback;
    private Context context;
    public T data;
    public ImageView iconView;
    public BubblePopupWindow popupWindow;
    private ImageView closeView;

    public interface Callback<T> {
        void onClick(T t);

        void onClose(T t);

        void onDismiss(T t);
    }

    public RocketOperationBubbleView(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.biubiu_bubble_image_popup_view, null);
        this.iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        this.closeView = (ImageView) contentView.findViewById(R.id.iv_close);
        this.popupWindow = new BubblePopupWindow(context);
        this.popupWindow.setFocusable(false);
        this.popupWindow.setContentView(contentView);
        // With outside touches disabled and no focus, touches elsewhere do not dismiss the popup;
        // it stays until dismissBubble or an explicit dismiss call.
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (RocketOperationBubbleView.this.callback != null) {
                    RocketOperationBubbleView.this.callback.onDismiss(RocketOperationBubbleView.this.data);
                }
            }
        });
        this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (RocketOperationBubbleView.this.callback != null) {
                    RocketOperationBubbleView.this.callback.onClick(RocketOperationBubbleView.this.data);
                }
            }
        });
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (RocketOperationBubbleView.this.callback != null) {
                    RocketOperationBubbleView.this.callback.onClose(RocketOperationBubbleView.this.data);
                }
                RocketOperationBubbleView.this.dismissBubble();
            }
        });
    }

    /**
     * end(), unlike cancel(), applies the end values, so a shaking icon returns to its resting
     * scale, rotation and offset.
     */
    public final void stopAnimation() {
        if (this.animatorSet != null && this.animatorSet.isStarted()) {
            this.animatorSet.end();
        }
    }

    /**
     * A no-op when hidden, so it can be called repeatedly; the animation is ended before the
     * dismiss.
     */
    public final void dismissBubble() {
        if (this.popupWindow.isShowing()) {
            stopAnimation();
            this.popupWindow.dismiss();
        }
    }
}
