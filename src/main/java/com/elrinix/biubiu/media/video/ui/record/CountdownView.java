/*
 * Shows a numeric countdown as this TextView's text, one number per second, and reports through a
 * callback when it finishes or is cancelled. setCountDownDuration must be called before
 * startCountDown. Each number gets its own 1000 ms scale-and-fade AnimatorSet, and when that set
 * ends it decrements mCurrentNumber and starts the next set until the number reaches 1.
 * stopCountdown clears the text and cancels the running set. The isCountDown flag decides whether
 * an ending set continues, reports completion or stops silently.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 倒计时
 */
public class CountdownView extends TextView {

    private static final String TAG = "CountdownView";

    /**
     * Lowest number shown; when the set for this number, or any lower one, ends, the run is over.
     */
    private static final int MIN_NUMBER = 1;

    private static final int MAX_NUMBER = 3; // current max number

    /**
     * Number a run starts from. It defaults to MAX_NUMBER, but mCurrentNumber stays 0 until
     * setCountDownDuration is called, so a start before that is ignored.
     */
    private int mCountDownDuration = MAX_NUMBER;
    /**
     * Number currently displayed; it counts down during a run and stays at 1 after a finished one.
     */
    private int mCurrentNumber = 0;
    private ObjectAnimator mAlphaAnimator;
    private ObjectAnimator mScaleXAnimator;
    private ObjectAnimator mScaleYAnimator;
    /**
     * True from startCountDown until the last number ends or stopCountdown runs; volatile so
     * isCountDown() sees the latest value from any thread.
     */
    private volatile boolean isCountDown = false;

    private CountdownView.OnCountdownOverCallback mCallback;

    private AnimatorSet mAnimatorSet = null;

    public CountdownView(@NonNull Context context) {
        this(context, null);
    }

    public CountdownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(android.R.color.white));
        setTextSize(20);
    }

    /**
     * Also resets the displayed number. Example: 3 gives the texts 3, 2, 1 over about three
     * seconds, then onCountdownOver; 0 makes startCountDown a no-op.
     */
    public void setCountDownDuration(int duration) {
        mCountDownDuration = duration;
        mCurrentNumber = mCountDownDuration;
    }

    public void startCountDown() {
        // Ignored while a run is active or when no nonzero duration has been set.
        if (isCountDown || mCurrentNumber == 0 || mCountDownDuration == 0) {
            return;
        }
        mCurrentNumber = mCountDownDuration;
        isCountDown = true;
        scale(this);
    }

    public void stopCountdown() {
        // Only a running set is cancelled; with no active run there is nothing to interrupt.
        if (!isCountDown || mAnimatorSet == null || !mAnimatorSet.isRunning()) {
            return;
        }
        try {
            // Cleared before cancel because Android's AnimatorSet still calls onAnimationEnd after
            // a cancel, and the end handler must then neither chain the next number nor report
            // completion.
            isCountDown = false;
            setText("");
            mAnimatorSet.cancel();
        } finally {
            mAnimatorSet = null;
            mAlphaAnimator = null;
            mScaleXAnimator = null;
            mScaleYAnimator = null;
        }
    }

    public boolean isCountDown() {
        return isCountDown;
    }

    /**
     * Shows mCurrentNumber and animates it for 1000 ms: both scales grow from 3 to 10 while alpha
     * rises from 0.3 to 1 and fades to 0. A fresh set is built for each number and kept in
     * mAnimatorSet so stopCountdown can cancel it.
     */
    private void scale(View target) {
        Log.i(TAG, "scale()>>>time = " + System.currentTimeMillis());
        TextView textView = (TextView) target;
        textView.setText(String.valueOf(mCurrentNumber));
        mScaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 3, 10);
        mScaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 3, 10);
        mAlphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.3f, 1f, 0f);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(mScaleXAnimator).with(mScaleYAnimator)
                .with(mAlphaAnimator);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "scale()>>>onAnimationStart[]>>>time = " + System.currentTimeMillis());
                Log.i(TAG, "scale()>>>onAnimationStart[]>>>mCurrentNumber = " + mCurrentNumber);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "scale()>>>onAnimationEnd[]>>>time = " + System.currentTimeMillis());
                Log.i(TAG, "scale()>>>onAnimationEnd[]>>>mCurrentNumber = " + mCurrentNumber);
                // Last number reached: the run ends and completion is reported unless it was stopped.
                if (mCurrentNumber <= MIN_NUMBER) {
                    // Reads the flag before clearing it, so a stopped run does not report
                    // completion.
                    boolean finished = isCountDown;
                    isCountDown = false;
                    if (finished && mCallback != null) {
                        mCallback.onCountdownOver();
                    }
                } else {
                    mCurrentNumber--;
                    // The next number starts only while the run is still active; after
                    // stopCountdown the chain ends here.
                    if (isCountDown) {
                        scale(target);
                    }
                }
                Log.i(TAG, "scale()>>>onAnimationEnd[]>>>isCountDown = " + isCountDown);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.i(TAG, "scale()>>>onAnimationCancel[]>>>time = " + System.currentTimeMillis());
                // Fires on every cancel, whatever isCountDown holds.
                if (mCallback != null) {
                    mCallback.onCountdownInterrupt();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //do nothing
            }
        });
        mAnimatorSet.start();
    }

    public void setCountdownOverCallback(CountdownView.OnCountdownOverCallback callback) {
        mCallback = callback;
    }

    public interface OnCountdownOverCallback {

        void onCountdownOver();

        void onCountdownInterrupt();
    }

}
