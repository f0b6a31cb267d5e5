/*
 * Runs a full-screen comment panel in a popup with an optional soft-keyboard input layer, and
 * reports its state as a Lifecycle. Builder.build() inflates the panel, sizes the dimmed backdrop,
 * and routes backdrop taps and dismiss interception into a 300 ms slide-out of animView that ends
 * in panel.dismiss(). showInput() lays an input layer on top and opens the keyboard;
 * InputLayoutListener watches the layer's height to notice the keyboard closing and calls
 * dismissDelayed(), which hides the layer and notifies the listener. The lifecycle moves to CREATE
 * at build, START and RESUME through LifecycleAnimationListener, PAUSE and STOP during the
 * slide-out, and DESTROY when the popup closes.
 */
package com.elrinix.biubiu.features.comment;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.panel.PanelPopWindow;
import com.elrinix.common.util.device.DisplayUtil;

/**
 * Window base on PopupWindow.
 */
public final class CommentWindowWithInput implements LifecycleOwner {

    public int windowStyle;
    public PanelPopWindow panel;
    public FrameLayout baseView;
    public FrameLayout contentView;
    public Context context;
    public View animView;
    public int layoutFlags;
    public int windowGravity;
    /**
     * The dimmed backdrop behind the panel (baseView), its colour, and where the popup is shown.
     */
    public View backgroundView;
    public int backgroundColor = 0x80000000;
    public int locationX;
    public int locationY;

    /**
     * For this field and inputMethodMode, -1 leaves the popup's own mode. build() copies the
     * Builder's value, which starts at 0, so -1 has to be set on the Builder to keep the default.
     */
    int softInputMode = -1;

    int inputMethodMode = -1;

    OnCommentInputListener inputListener;
    /**
     * When true, taps on the backdrop do nothing.
     */
    boolean inputDisabled;
    FrameLayout inputPanel;
    /**
     * Set by dismissInput() while the keyboard is being hidden, so that the next layout pass
     * closes the layer whatever the heights are.
     */
    boolean hidingInput = false;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    boolean inputShowing = false;
    /**
     * Not the keyboard's size but the tallest height inputPanel has had since showInput(); it is 0
     * until the first layout pass after that.
     */
    int keyboardHeight = 0;
    LifecycleRegistry lifecycleRegistry;

    protected CommentWindowWithInput(Context context) {
        this.context = context;
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    public void dismissInput() {
        if (inputShowing) {
            // With the keyboard up, this only hides the keyboard, and InputLayoutListener sees
            // hidingInput on the next layout and closes the layer. Otherwise no layout change will
            // come, so the layer is closed directly.
            if (isInputActive()) {
                hidingInput = true;
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputPanel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                dismissDelayed(20);
            }
        }
    }

    /**
     * Hides the input layer after delayMillis, resets the height tracking and detaches the layout
     * listener, so the listener stays silent until the next showInput().
     */
    void dismissDelayed(long delayMillis) {
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("CommentWindowWithInput", "isInputActive:" + isInputActive());
                inputPanel.setVisibility(View.GONE);
                keyboardHeight = 0;
                if (inputListener != null) {
                    inputListener.onInputViewDismiss();
                }
                inputShowing = false;
                hidingInput = false;
                if (inputPanel != null && layoutListener != null) {
                    ViewTreeObserver observer = inputPanel.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(layoutListener);
                }

            }
        }, delayMillis);
    }

    /**
     * Example: a layer that measured 1800 px before the keyboard opened and 1100 px while it is
     * open counts as active at 1100 and inactive again once it is back at 1800. Before any layout
     * pass keyboardHeight is 0, and the answer is false.
     */
    boolean isInputActive() {
        return inputPanel != null && keyboardHeight != 0 && inputPanel.getHeight() != keyboardHeight;
    }

    Animation createDismissAnimation() {

        // Moves the view down by its own full height, from a Y offset of 0 to 1.0 of itself.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f);

        animation.setDuration(300);
        // fillAfter holds the view at its end position, so it does not jump back into place before
        // the popup closes.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                // The interceptor, which would answer by starting another slide-out, is cleared
                // before dismiss().
                panel.setInterceptListener(null);
                panel.dismiss();
                animView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Builder to build Window
     */
    public static final class Builder {
        int windowStyle;
        Context context;
        boolean inputDisabled;
        View animView;
        int softInputMode;
        int inputMethodMode;
        int layoutFlags;
        int windowGravity;

        /**
         * context must be an Activity, because it is cast to reach the window that sizes the
         * backdrop.
         */
        @NonNull
        public final CommentWindowWithInput build() {
            if (context == null) {
                Log.e("PanelWindow", "context should not be null");
            }
            final CommentWindowWithInput input = new CommentWindowWithInput(context);
            input.animView = this.animView;
            input.layoutFlags = layoutFlags;
            input.windowGravity = windowGravity;
            input.windowStyle = windowStyle;
            input.inputDisabled = inputDisabled;
            input.softInputMode = softInputMode;
            input.inputMethodMode = inputMethodMode;
            input.panel = new PanelPopWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            input.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            // The popup has to be focusable for text fields inside it to take keyboard input.
            input.panel.setFocusable(true);
            input.panel.setOutsideTouchable(false);
            if (input.softInputMode != -1) {
                input.panel.setSoftInputMode(input.softInputMode);
            }
            if (input.inputMethodMode != -1) {
                input.panel.setInputMethodMode(input.inputMethodMode);
            }
            input.panel.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    input.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                }
            });
            input.contentView = (FrameLayout) LayoutInflater.from(input.context).inflate(
                    R.layout.comment_panel, null);
            input.baseView = (FrameLayout) input.contentView.findViewById(R.id.baseFv);
            input.backgroundView = input.baseView;
            input.baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!input.inputDisabled) {
                        if (input.animView == null) {
                            input.panel.dismiss();
                            return;
                        }
                        Animation anim = input.animView.getAnimation();
                        // Starts the slide-out only when none is running, so repeated taps during
                        // the 300 ms do not restart it.
                        if (anim == null || (anim != null && anim.hasEnded())) {
                            input.animView.startAnimation(input.createDismissAnimation());
                        }
                    }
                }
            });
            input.panel.setInterceptListener(new PanelPopWindow.OnDismissInterceptListener() {

                @Override
                public boolean intercept() {
                    // Answers false only when there is no animView to slide. While the input layer
                    // is showing, a dismiss request closes the keyboard instead of the panel.
                    boolean consumed = true;
                    if (input.inputShowing) {
                        input.dismissInput();
                    } else {
                        if (input.animView != null) {
                            Animation anim = input.animView.getAnimation();
                            if (anim == null || (anim != null && anim.hasEnded())) {
                                input.animView.startAnimation(input.createDismissAnimation());
                            }
                        } else {
                            consumed = false;
                        }
                    }
                    return consumed;
                }
            });
            ViewGroup.LayoutParams lparams = input.baseView.getLayoutParams();
            Rect visibleDisplayFrame = new Rect();
            ((Activity) input.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
            // The backdrop spans the screen width and the height of the Activity window's visible
            // frame, which is the part not covered by system bars or the keyboard at build time.
            lparams.width = DisplayUtil.getScreenWidth();
            lparams.height = visibleDisplayFrame.height();
            input.baseView.setLayoutParams(lparams);
            input.panel.setContentView(input.contentView);
            return input;
        }

    }

    /**
     * Puts inputView at the bottom of a full-size input layer over the panel and asks for the soft
     * keyboard. InputLayoutListener hides the layer again once the keyboard goes away, and a tap
     * on the layer outside inputView closes the keyboard.
     */
    public void showInput(ViewGroup inputView, OnCommentInputListener listener) {
        inputListener = listener;
        // The layer is created once and added above the panel's content, and each call swaps in
        // the new inputView.
        if (inputPanel == null) {
            inputPanel = new FrameLayout(context);
            inputPanel.setOnClickListener(new DismissClickListener(this));
            contentView.addView(inputPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        inputPanel.removeAllViews();
        inputPanel.addView(inputView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        inputPanel.setVisibility(View.VISIBLE);
        // Height tracking restarts for this session, so the first layout pass records the layer's
        // full height.
        keyboardHeight = 0;
        hidingInput = false;
        inputShowing = true;
        if (layoutListener == null) {
            layoutListener = new InputLayoutListener(this);
        }
        inputPanel.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard without waiting for a focused field to request it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public interface OnCommentInputListener {
        /**
         * 软键盘收起
         */
        void onInputViewDismiss();
    }

}
