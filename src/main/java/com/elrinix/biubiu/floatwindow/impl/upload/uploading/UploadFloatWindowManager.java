/*
 * Floating upload-progress window that follows the user across activities through
 * BaseFloatWindowManager, with UploadWindowMirror as the per-activity view model that owns a
 * draggable, edge-snapping view with a round progress bar. update(UgcTask) stores the task and
 * adds this manager to the dispatcher's listener list for that task id. onUploadResult then drives
 * the current mirror's progress and, on a final result, hands the task to window 2, reports a
 * stat, schedules window 2 to close when the task is complete, unregisters itself and dismisses
 * window 1. update has to come first: without a stored task, final results stop after the progress
 * step.
 */
package com.elrinix.biubiu.floatwindow.impl.upload.uploading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.floatwindow.base.FloatWindowManager;
import com.elrinix.biubiu.floatwindow.base.IFloatWindow;
import com.elrinix.biubiu.floatwindow.impl.upload.BaseFloatWindowManager;
import com.elrinix.biubiu.ugc.UgcTaskUploadDispatcher;
import com.elrinix.biubiu.ugc.core.OnUgcTaskListener;
import com.elrinix.biubiu.ugc.core.UgcHandlerResponse;
import com.elrinix.biubiu.ugc.core.UgcUploadState;
import com.elrinix.biubiu.ugc.core.UgcUploadType;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 页面中使用的悬浮窗管理类
 */
public final class UploadFloatWindowManager extends BaseFloatWindowManager<UploadFloatWindowManager.UploadWindowMirror>
        implements IFloatWindow, OnUgcTaskListener {

    /**
     * 当前正在上传的任务
     */
    private UgcTask uploadTask;

    @Override
    public UploadWindowMirror createMirror(Activity targetActivity) {
        // The base class stores the new mirror under the activity's hash and calls copyFrom and
        // show on it.
        return new UploadWindowMirror(targetActivity);
    }

    @Override
    public void update(Object target) {
        // Targets that are not UgcTask are ignored and the previous task stays stored.
        if(null != target && target instanceof UgcTask){
            uploadTask = (UgcTask) target;
            // 注册任务监听
            UgcTaskUploadDispatcher dispatcher = UgcTaskUploadDispatcher.getInstance();
            String taskID = uploadTask.getTaskID();
            // The dispatcher's map may be null, so it is created here before use.
            if (dispatcher.listeners == null) {
                dispatcher.listeners = new HashMap<>();
            }
            // A task without an id is still stored but no listener is registered for it.
            if (!TextUtils.isEmpty(taskID) && taskID != null) {
                List<OnUgcTaskListener> listeners = dispatcher.listeners.get(taskID);
                if (listeners == null) {
                    // A Vector, which is synchronized, is created on the first registration for an
                    // id.
                    listeners = new Vector<>();
                    dispatcher.listeners.put(taskID, listeners);
                }
                listeners.add(this);
            }
        }
    }

    @Override
    public void dismissAll() {
        // Clearing the task makes later results stop at the null check below once any progress
        // update is done.
        super.dismissAll();
        uploadTask = null;
    }

    /**
     * Kept in a field so the same instance is posted each time the dismissal is scheduled.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            FloatWindowManager.getInstance().dismissWindow(2);
        }
    };

    @Override
    public void onUploadResult(UgcHandlerResponse result) {
        if(null == result){
            return;
        }

        // Filter: UPLOAD_FAIL of any type goes straight to final handling; VIDEO results only
        // update progress and return; INFO results fall through only on success, after setting
        // 100; any other type returns.
        if(result.getState() != UgcUploadState.UPLOAD_FAIL){
            if(result.getType() == UgcUploadType.VIDEO){
                if(result.getState() == UgcUploadState.RUNNING // 上传中
                        && result.getResponseData() != null
                        && result.getResponseData().mDataType == UgcHandlerResponse.RESPONSE_DATA_TYPE.PROGRESS){
                    // 设置进度
                    int progress = (Integer) result.getResponseData().mTarget;
                    // Reported progress is shifted down by 10, e.g. 55 shows 45; values below 10
                    // go negative and updateProgress clamps them to 0.
                    int fixProgress = progress - 10;

                    if(null != currentMirror){
                        currentMirror.updateProgress(fixProgress);
                    }
                }
                // VIDEO results always return here, so even a successful video upload does not end
                // the task.
                return;
            }else if(result.getType() == UgcUploadType.INFO){
                if(result.getState() == UgcUploadState.UPLOAD_SUCCEDD){
                    if(null != currentMirror){
                        currentMirror.updateProgress(100);
                    }
                }else{
                    return;
                }
            }else{
                return;
            }
        }

        if(null == uploadTask){
            return;
        }

        // Both success and failure pass the task to window 2 through its update method.
        FloatWindowManager.getInstance().showWindow(2);
        IFloatWindow uploadManager = FloatWindowManager.getInstance().getWindow(2);
        if(null != uploadManager){
            uploadManager.update(uploadTask);
        }

        Map<String, String> arg = new HashMap<>();
        // The stat uses the task's isComplete flag, not the state of this result.
        arg.put("result", uploadTask.isComplete() ? "success" : "failed");
        StatReporter.reportWithSpmPlay("101", "biu.uploadpopup.0.0", null, arg);

        if(uploadTask.isComplete()) {
            // Only completed tasks schedule window 2 to close, after 8 × 1000 = 8000 ms; failed
            // tasks leave it open.
            ThreadUtil.postDelayed(2, dismissRunnable, 8 * 1000);
        }

        // 注销任务监听
        UgcTaskUploadDispatcher dispatcher = UgcTaskUploadDispatcher.getInstance();
        // Same id checks as in update, so a task that was never registered is simply skipped here.
        String taskID = uploadTask.getTaskID();
        if (dispatcher.listeners == null) {
            dispatcher.listeners = new HashMap<>();
        }
        if (!TextUtils.isEmpty(taskID) && taskID != null) {
            List<OnUgcTaskListener> listeners = dispatcher.listeners.get(taskID);
            if (listeners != null) {
                listeners.remove(this);
            }
        }
        // Runs for every final result, after the listener has been removed.
        FloatWindowManager.getInstance().dismissWindow(1);
    }


    /**
     * One instance per activity; it owns a view inflated with that activity and added to that
     * activity's WindowManager. layoutParams, snappedRight and progress are the state copyFrom
     * carries over to the next mirror.
     */
    final class UploadWindowMirror implements BaseFloatWindowManager.InnerMirror {
        // 窗口管理器
        private WindowManager windowManager;
        // 窗口布局参数
        private WindowManager.LayoutParams layoutParams;

        // 根View
        private View rootView;
        // 箭头
        private ImageView arrowView;
        // 进度
        private RoundProgressBar progressBar;
        // 是否已经show过
        private boolean shown = false;
        // 是否靠右吸附
        private boolean snappedRight = true;

        // 进度
        private int progress = 0;

        /**
         * The constructor does not add the view; layoutParams stays default until copyFrom fills
         * it, which is why the base class calls copyFrom before show.
         */
        public UploadWindowMirror(Activity targetActivity){
            windowManager = (WindowManager) targetActivity.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();

            rootView = LayoutInflater.from(targetActivity).inflate(R.layout.window_float_upload, null);
            arrowView = (ImageView) rootView.findViewById(R.id.arrow);
            progressBar = (RoundProgressBar) rootView.findViewById(R.id.progress_bar);

            // Starts with the edge-snapped shape, using the default right-edge snap.
            applyBackground(false);
            updateProgress(progress);

            // Down records where the finger is inside the view and rounds every corner; move drags
            // the window; up snaps it to the nearer side edge with an animation and restores the
            // edge-shaped background.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                // 获取手指按下时的X
                int downX;
                int downY;
                int targetX;
                long downTime;
                boolean isLongWindow = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consume = false;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // getX and getY are relative to the view, so subtracting them from the
                            // raw screen coordinates on move keeps the grabbed point under the
                            // finger; e.g. a grab 30 px into the view at raw x 530 puts the window
                            // at x 500.
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            downTime = System.currentTimeMillis();
                            isLongWindow = false;
                            applyBackground(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            layoutParams.x = (int) (event.getRawX() - downX);
                            layoutParams.y = (int) (event.getRawY() - downY);
                            windowManager.updateViewLayout(rootView, layoutParams);
                            consume = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            long upTime = System.currentTimeMillis();
                            // A press held longer than 100 ms counts as a drag and consumes the up
                            // event; returning false for shorter presses lets the view's normal
                            // touch handling see the up.
                            isLongWindow = upTime - downTime > 100;

                            // Compares the window's centre with the screen's centre; e.g. screen
                            // 1080 px and view 200 px: x 300 gives centre 400 < 540, so it snaps
                            // left to 0, while x 500 gives 600 and snaps right to 880.
                            if (layoutParams.x + rootView.getMeasuredWidth()/2 < (windowManager.getDefaultDisplay().getWidth() / 2)) {
                                targetX = 0;
                                snappedRight = false;
                            } else {
                                targetX = windowManager.getDefaultDisplay().getWidth() - rootView.getMeasuredWidth();
                                snappedRight = true;
                            }
                            final ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, targetX);
                            // The duration equals the distance in pixels as milliseconds, e.g.
                            // moving from 500 to 880 takes 380 ms.
                            animator.setDuration(Math.abs(layoutParams.x - targetX));
                            animator.setInterpolator(new AccelerateInterpolator());
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    applyBackground(false);
                                }
                            });
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // Errors from updateViewLayout, such as the view having been
                                    // removed mid-animation, are ignored so the animation can run
                                    // to its end.
                                    try {
                                        layoutParams.x = (Integer) animator.getAnimatedValue();
                                        windowManager.updateViewLayout(rootView, layoutParams);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            animator.start();
                            consume = isLongWindow;
                            break;
                    }

                    return consume;
                }
            });


        }


        @Override
        public void copyFrom(Object other) {
            // A null argument means no mirror was current, so defaults are set instead of copied.
            UploadWindowMirror vmPrime = (UploadWindowMirror) other;
            if(vmPrime != null){
                this.snappedRight = vmPrime.snappedRight;
                // Only these layout fields are copied; windowAnimations is not, because show sets
                // it.
                this.layoutParams.x = vmPrime.layoutParams.x;
                this.layoutParams.y = vmPrime.layoutParams.y;
                this.layoutParams.flags = vmPrime.layoutParams.flags;
                this.layoutParams.width = vmPrime.layoutParams.width;
                this.layoutParams.height = vmPrime.layoutParams.height;
                this.layoutParams.format = vmPrime.layoutParams.format;
                this.layoutParams.gravity = vmPrime.layoutParams.gravity;

                // Progress passes through the clamp again, and the background is redrawn because
                // the copied snappedRight may differ from this mirror's.
                this.updateProgress(vmPrime.progress);
                applyBackground(false);
            }else{
                // Uses top-left gravity so x and y are measured from the screen's top-left corner,
                // which the drag and snap code relies on.
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // 初始的宽高
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // 停靠右边
                layoutParams.x = windowManager.getDefaultDisplay().getWidth();
                layoutParams.y = windowManager.getDefaultDisplay().getHeight()/2;
            }
        }

        @Override
        public void show(boolean animation) {
            // An already added view only has its layout updated, with window animations off;
            // addView runs once per attach.
            if (shown) {
                layoutParams.windowAnimations = -1;
                windowManager.updateViewLayout(rootView, layoutParams);
            } else {
                // The slide-in style is used only when the caller asks for animation, which the
                // base class does for the very first window.
                if(animation){
                    layoutParams.windowAnimations = R.style.upload_window_right_show_anim;
                }else{
                    layoutParams.windowAnimations = -1;
                }

                int margin = DisplayUtil.dpToPx(1.0F);
                // The arrow bobs from 0 to 1 dp upward over 500 ms, reversing and repeating
                // forever until dismiss clears it.
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.ABSOLUTE, -margin);
                anim.setDuration(500);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                arrowView.startAnimation(anim);

                windowManager.addView(rootView, layoutParams);
                shown = true;
            }
        }

        @Override
        public void dismiss(boolean animation) {
            // Stops the endless arrow animation before the view is removed.
            arrowView.clearAnimation();
            // The exit style depends on which edge the window is snapped to, so it leaves toward
            // that side.
            if (animation) {
                if(snappedRight){
                    layoutParams.windowAnimations = R.style.upload_window_right_dismiss_anim;
                }else{
                    layoutParams.windowAnimations = R.style.upload_window_left_anim;
                }
            } else {
                layoutParams.windowAnimations = -1;
            }
            // Layout is updated first so the chosen windowAnimations value is in place when
            // removeView runs.
            windowManager.updateViewLayout(rootView, layoutParams);
            windowManager.removeView(rootView);
            shown = false;
        }

        /**
         * While touching, all four corners are rounded to 20 dp; otherwise only the two corners
         * away from the snapped edge are rounded, given as x/y pairs in the order top-left,
         * top-right, bottom-right, bottom-left.
         */
        private void applyBackground(boolean touching){
            Drawable bg;
            if(touching){
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor("#e6171916"));
                drawable.setCornerRadius(DisplayUtil.dpToPx(20.0F));
                bg = drawable;
            }else{
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor("#e6171916"));
                int radius = DisplayUtil.dpToPx(20.0F);
                if(snappedRight){
                    drawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
                }else{
                    drawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
                }

                bg = drawable;
            }
            rootView.setBackgroundDrawable(bg);
        }

        private void updateProgress(int progress){
            // 范围限制
            this.progress = progress < 0 ? 0 : progress;
            this.progress = this.progress > 100 ? 100 : this.progress;

            if(null != progressBar){
                progressBar.setProgress(this.progress);
            }
        }
    }
}
