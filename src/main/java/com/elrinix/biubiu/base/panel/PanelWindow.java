package com.elrinix.biubiu.base.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Bottom panel: contentView slides up over a dimmed full-screen window and slides down again
 * when the panel closes. A tap on the dimmed area or the back key closes it, unless
 * isDismissDisabled was set.
 */
public final class PanelWindow {

    private static final int ANIMATION_DURATION = 250;
    private static final int DIM_COLOR = 0x66000000;

    private Context context;
    private View contentView;
    private PopupWindow.OnDismissListener dismissListener;
    private boolean isDismissDisabled;

    private FrameLayout rootView;
    private PanelPopWindow popWindow;
    private boolean dismissing = false;
    private PanelPopWindow.OnDismissInterceptListener backInterceptor;

    private PanelWindow() {
    }

    public static final class Builder {
        public Context context;
        public View contentView;
        public PopupWindow.OnDismissListener dismissListener;
        public boolean isDismissDisabled;

        public final PanelWindow build() {
            PanelWindow panel = new PanelWindow();
            panel.context = context;
            panel.contentView = contentView;
            panel.dismissListener = dismissListener;
            panel.isDismissDisabled = isDismissDisabled;
            panel.create();
            return panel;
        }
    }

    private void create() {
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(DIM_COLOR);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDismissDisabled) {
                    dismissWithAnimation();
                }
            }
        });
        if (contentView != null) {
            // Clicks inside the content must not reach the dimmed area.
            contentView.setClickable(true);
            FrameLayout.LayoutParams params;
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                params = (FrameLayout.LayoutParams) lp;
            } else {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (params.gravity == -1) {
                params.gravity = Gravity.BOTTOM;
            }
            rootView.addView(contentView, params);
        }

        popWindow = new PanelPopWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setContentView(rootView);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.setClippingEnabled(false);
        backInterceptor = new PanelPopWindow.OnDismissInterceptListener() {
            @Override
            public boolean intercept() {
                // The back key ends here: it plays the slide-out instead of closing at once.
                if (!isDismissDisabled) {
                    dismissWithAnimation();
                }
                return true;
            }
        };
        popWindow.setInterceptListener(backInterceptor);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Needs an Activity context; with any other context nothing is shown.
     */
    public final void show() {
        if (!(context instanceof Activity) || popWindow.isShowing()) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        popWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION).start();
        View target = contentView != null ? contentView : rootView;
        target.setTranslationY(anchor.getHeight());
        target.animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(null).start();
    }

    public final boolean isShowing() {
        return popWindow.isShowing();
    }

    /**
     * Slides the content out, then closes the window.
     */
    public final void dismissWithAnimation() {
        if (!popWindow.isShowing() || dismissing) {
            return;
        }
        dismissing = true;
        float distance = contentView != null && contentView.getHeight() > 0
                ? contentView.getHeight() : rootView.getHeight();
        ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION).start();
        View target = contentView != null ? contentView : rootView;
        target.animate().translationY(distance).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismiss();
                    }
                }).start();
    }

    /**
     * Closes the window at once.
     */
    public final void dismiss() {
        if (popWindow.isShowing()) {
            popWindow.setInterceptListener(null);
            popWindow.dismiss();
            // Shown again later, the back key must play the animation again.
            popWindow.setInterceptListener(backInterceptor);
        }
    }
}
