/*
 * Singleton that shows a remotely configured floating bubble over an anchor view and reports its
 * impressions, clicks and closes. Each remote-config update runs LoadOperationAction, which sets
 * operation and lastCloseTime, then ShowAfterLoadCallback, which shows the bubble if a screen has
 * attached. attach and release bracket a screen's use: attach stores a weak anchor and marks the
 * instance active, release clears both and hides the bubble. Display waits 2 seconds and rechecks
 * the anchor; a one-time shake follows 5 seconds later while shaking stays enabled.
 */
package com.elrinix.biubiu.operation.floating;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.operation.OperationBean;
import com.elrinix.biubiu.operation.RocketOperationBubbleView;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.UpdateListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class FloatingOperation {
    private static final FloatingOperation instance = new FloatingOperation();
    /**
     * Weak so this singleton does not keep a screen's view alive; every use rechecks get() for
     * null.
     */
    WeakReference<View> anchorRef;
    private RocketOperationBubbleView bubbleView;
    private Runnable shakeRunnable;
    String spm;
    OperationBean operation = null;
    /**
     * Loaded from preferences per operation id and set to the current time on close; shouldShow
     * hides the bubble once it is 10 or more.
     */
    long lastCloseTime = 0;
    /**
     * Set by attach and cleared by release; the shake runnable and ShowAfterLoadCallback do
     * nothing while it is false.
     */
    boolean active = false;
    private long showTime;
    /**
     * Cleared on the first click and never set back here, so later shows of this singleton skip
     * the shake.
     */
    private boolean shakeEnabled = true;
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public final void onUpdated() {
            AsyTask observeOn = AsyTask.create(new LoadOperationAction(FloatingOperation.this));
            observeOn.observeOn = AsyScheduler.Thread.ui;
            observeOn.observer = new ShowAfterLoadCallback(FloatingOperation.this);
            observeOn.start();
        }
    };

    private FloatingOperation() {
        CmsRemoteConfig cmsRemoteConfig = CmsRemoteConfig.getInstance();
        // Nothing here removes this listener, so it stays registered with the single instance.
        cmsRemoteConfig.addListener(this.updateListener);
    }

    public static FloatingOperation getInstance() {
        return instance;
    }

    public final void attach(View view, String spm) {
        View currentAnchor;
        if (this.anchorRef != null) {
            currentAnchor = this.anchorRef.get();
        } else {
            currentAnchor = null;
        }
        // Repeating attach with the same view and the same spm returns early, so the bubble is not
        // re-shown or re-reported; spm is compared with ==, so an equal but distinct string counts
        // as a change.
        if (view == currentAnchor && spm == this.spm) {
            return;
        }
        this.active = true;
        this.anchorRef = new WeakReference<>(view);
        this.spm = spm;
        // Before the operation has loaded this is false, and ShowAfterLoadCallback shows the
        // bubble later from anchorRef.
        if (shouldShow()) {
            showBubble(view);
        }
    }

    public final boolean shouldShow() {
        // lastCloseTime stays 0 until the user closes the bubble
        return this.operation != null && StringUtil.isNotBlank(this.operation.jumpUrl) && this.lastCloseTime < 10L;
    }

    final void showBubble(View view) {
        if (view == null) {
            return;
        }
        // The bubble, its callback and the shake runnable are built once and reused; shakeRunnable
        // is only created inside this branch.
        if (this.bubbleView == null) {
            this.bubbleView = new RocketOperationBubbleView<>(AppGlobals.getContext());
            this.bubbleView.callback = new RocketOperationBubbleView.Callback() {
                @Override
                public final void onDismiss(Object data) {
                }

                @Override
                public final void onClick(Object data) {
                    onClick((OperationBean) data);
                }

                @Override
                public final void onClose(Object data) {
                    // The close time is saved under a key that includes the operation id, so a
                    // closed operation stays hidden after LoadOperationAction reloads it, while a
                    // new id can show again.
                    FloatingOperation.this.lastCloseTime = System.currentTimeMillis();
                    if (FloatingOperation.this.operation != null) {
                        String key = "meme_operation_activity_close_time_" + FloatingOperation.this.operation.id;
                        SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putLong(key, FloatingOperation.this.lastCloseTime);
                    }
                    StatReporter.reportWithSpmClick("109", "biu.home.float.close", FloatingOperation.this.spm, null);
                }

                public final void onClick(OperationBean operationBean) {
                    if (operationBean != null) {
                        RocketsRouter.tryOpenUrl(operationBean.jumpUrl, AppGlobals.getContext(), FloatingOperation.this.spm);
                    }
                    FloatingOperation.this.shakeEnabled = false;
                    FloatingOperation.this.bubbleView.stopAnimation();
                    HashMap params = new HashMap();
                    // showTime stays 0 until a show completes, so a click before that reports -1;
                    // shown at 1000 ms and clicked at 4500 ms gives 3500.
                    if (FloatingOperation.this.showTime > 0) {
                        params.put("show_duration", String.valueOf(System.currentTimeMillis() - FloatingOperation.this.showTime));
                    } else {
                        params.put("show_duration", "-1");
                    }
                    StatReporter.reportWithSpmClick("109", "biu.home.float.click", FloatingOperation.this.spm, params);
                }
            };
            if (this.shakeRunnable == null) {
                this.shakeRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        // All three conditions are rechecked at run time because release, a click
                        // or a dismiss can happen during the 5-second delay.
                        if (FloatingOperation.this.active && FloatingOperation.this.shakeEnabled) {
                            RocketOperationBubbleView rocketOperationBubbleView = FloatingOperation.this.bubbleView;
                            if (rocketOperationBubbleView.popupWindow.isShowing()) {
                                rocketOperationBubbleView.stopAnimation();
                                View iconView = rocketOperationBubbleView.iconView;
                                AnimatorSet animatorSet = new AnimatorSet();
                                // Over 1000 ms the icon shrinks to 0.9, swells to 1.1 and settles
                                // at 1.0 while rotating between -3 and 3 degrees; repeat count 2
                                // gives three runs, 3 seconds in all.
                                ObjectAnimator scaleAndRotate = ObjectAnimator.ofPropertyValuesHolder(iconView, PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.1f, 0.9f), Keyframe.ofFloat(0.2f, 0.9f), Keyframe.ofFloat(0.3f, 1.1f), Keyframe.ofFloat(0.4f, 1.1f), Keyframe.ofFloat(0.5f, 1.1f), Keyframe.ofFloat(0.6f, 1.1f), Keyframe.ofFloat(0.7f, 1.1f), Keyframe.ofFloat(0.8f, 1.1f), Keyframe.ofFloat(0.9f, 1.1f), Keyframe.ofFloat(1.0f, 1.0f)), PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.1f, 0.9f), Keyframe.ofFloat(0.2f, 0.9f), Keyframe.ofFloat(0.3f, 1.1f), Keyframe.ofFloat(0.4f, 1.1f), Keyframe.ofFloat(0.5f, 1.1f), Keyframe.ofFloat(0.6f, 1.1f), Keyframe.ofFloat(0.7f, 1.1f), Keyframe.ofFloat(0.8f, 1.1f), Keyframe.ofFloat(0.9f, 1.1f), Keyframe.ofFloat(1.0f, 1.0f)), PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0.0f, 0.0f), Keyframe.ofFloat(0.1f, -3.0f), Keyframe.ofFloat(0.2f, -3.0f), Keyframe.ofFloat(0.3f, 3.0f), Keyframe.ofFloat(0.4f, -3.0f), Keyframe.ofFloat(0.5f, 3.0f), Keyframe.ofFloat(0.6f, -3.0f), Keyframe.ofFloat(0.7f, 3.0f), Keyframe.ofFloat(0.8f, -3.0f), Keyframe.ofFloat(0.9f, 3.0f), Keyframe.ofFloat(1.0f, 0.0f))).setDuration(1000L);
                                scaleAndRotate.setRepeatCount(2);
                                int dpToPx = DisplayUtil.dpToPx(3.0f);
                                // Horizontal wobble of 3 dp either way, with the same duration and
                                // repeats so both animators end together.
                                ObjectAnimator translate = ObjectAnimator.ofPropertyValuesHolder(iconView, PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0.0f, 0.0f), Keyframe.ofFloat(0.1f, -dpToPx), Keyframe.ofFloat(0.26f, dpToPx), Keyframe.ofFloat(0.42f, -dpToPx), Keyframe.ofFloat(0.58f, dpToPx), Keyframe.ofFloat(0.74f, -dpToPx), Keyframe.ofFloat(0.9f, dpToPx), Keyframe.ofFloat(1.0f, 0.0f))).setDuration(1000L);
                                translate.setRepeatCount(2);
                                animatorSet.playTogether(scaleAndRotate, translate);
                                animatorSet.start();
                                rocketOperationBubbleView.animatorSet = animatorSet;
                            }
                        }
                    }
                };
            }
        }
        // data is updated even when the bubble already exists, so callbacks receive the current
        // operation.
        this.bubbleView.data = this.operation;
        if (this.bubbleView.popupWindow.isShowing()) {
            this.bubbleView.dismissBubble();
        }
        // A pending shake from an earlier show is taken off the queue before a new show is
        // scheduled.
        ThreadUtil.removeTask(this.shakeRunnable);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                View anchor;
                // The anchor is read again after the 2-second delay; if release ran or the view
                // was collected, nothing is shown or reported.
                if (FloatingOperation.this.anchorRef != null) {
                    anchor = FloatingOperation.this.anchorRef.get();
                } else {
                    anchor = null;
                }
                if (anchor != null) {
                    int dpToPx = DisplayUtil.dpToPx(11.0f);
                    int navigationBarHeight = DisplayUtil.getNavigationBarHeight(AppGlobals.getContext()) + dpToPx;
                    RocketOperationBubbleView rocketOperationBubbleView = FloatingOperation.this.bubbleView;
                    rocketOperationBubbleView.iconView.setImageResource(R.drawable.icon_meme_activity);
                    // Gravity 85 is Gravity.BOTTOM | Gravity.RIGHT (80 + 5), so the popup sits 11
                    // dp from the right edge and 11 dp plus the navigation bar height above the
                    // bottom.
                    rocketOperationBubbleView.popupWindow.showAtLocation(anchor, 85, dpToPx, navigationBarHeight);
                    if (FloatingOperation.this.shakeEnabled) {
                        ThreadUtil.postDelayed(2, FloatingOperation.this.shakeRunnable, 5000L);
                    }
                    FloatingOperation.this.showTime = System.currentTimeMillis();
                    StatReporter.reportWithSpmPlay("109", "biu.home.float.0", FloatingOperation.this.spm, null);
                }
            }
        }, 2000L);
    }

    /**
     * Leaves operation, lastCloseTime and shakeEnabled as they are, so a later attach can show the
     * same operation again.
     */
    public final void release() {
        this.active = false;
        if (this.anchorRef != null) {
            this.anchorRef.clear();
            this.anchorRef = null;
        }
        if (this.shakeRunnable != null) {
            ThreadUtil.removeTask(this.shakeRunnable);
        }
        if (this.bubbleView != null && this.bubbleView.popupWindow.isShowing()) {
            this.bubbleView.dismissBubble();
        }
    }
}
