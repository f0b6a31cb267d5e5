/*
 * A dialog pinned to the bottom of the screen. On show its content slides up and fades in; on
 * dismiss it slides down and fades out, and only then is the window really closed. Every
 * setContentView overload records the content view, because both animations run on it. dismiss
 * calls the base Dialog.dismiss through superDismiss once the exit animation ends, and
 * animatingOut keeps that animation from restarting while it runs.
 */
package com.elrinix.biubiu.base.uisupport;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

public class DialogFromBottom extends Dialog {

    /**
     * The target of both animations; set by each setContentView overload.
     */
    protected View contentView;

    private OnBottomSheetShowListener showListener;

    /**
     * True from the start to the end of the exit animation.
     */
    boolean animatingOut = false;

    public DialogFromBottom(@NonNull Context context) {
        super(context, R.style.AppTheme_BottomSheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //layout params
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // The window attributes are edited in place and then written back with setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        int width = DisplayUtil.getScreenWidth();
        int height = DisplayUtil.getScreenHeight();
        // Width is the shorter screen side: 1080 x 1920 gives 1080, and a 1920 x 1080 landscape
        // screen also gives 1080.
        lp.width = width >= height ? height : width;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's XML layout params are not applied.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(@NonNull View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(@NonNull View view,
            ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void show() {
        // The base show runs first so the window exists before the content animates.
        super.show();
        if (contentView != null) {
            // Starts one full content height below its place (relative Y 1) and ends in place (0),
            // fading from 0 to 1 over 200 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setDuration(200);
            // Keeps the final animated pose instead of snapping back when the animation ends.
            animationSet.setFillAfter(true);

            contentView.startAnimation(animationSet);
        }

        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void dismiss() {
        // A dismiss call during the exit animation is ignored.
        if (!animatingOut) {
            if (contentView != null) {
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setDuration(200);
                animationSet.setFillAfter(true);

                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animatingOut = true;
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatingOut = false;
                        // Posted to the view's queue so the window closes after this callback
                        // returns; any exception from the base dismiss is swallowed.
                        contentView.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        superDismiss();
                                    } catch (Exception e) {

                                    }

                                }
                            });
                        }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                contentView.startAnimation(animationSet);
            }
        }

    }

    public interface OnBottomSheetShowListener {
        void onShow();
    }

    /**
     * Lets the anonymous listener reach Dialog.dismiss directly, bypassing this class's animated
     * override.
     */
    private void superDismiss() {
        super.dismiss();
    }
}
