/*
 * Draws a thin bar that shows either a repeating loading pulse or playback progress based on
 * wall-clock time. Progress is not pushed in from outside: onDraw adds the time since the last
 * startProgress to the time stored from earlier play spans, divides the total by mVideoDuration,
 * and invalidates itself every frame while playing. Loading takes priority over progress, and
 * startProgress ends any loading. Expected use is setDuration, then pairs of startProgress and
 * stopProgress, then resetProgress before a new video; detaching from the window stops both and
 * resets.
 */
package com.elrinix.biubiu.features.videopage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.elrinix.biubiu.R;

public class VideoPlayProgressBar extends View {

	private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLoadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Milliseconds; progress is drawn only when this is above 0.
	 */
	private long mVideoDuration;
	/**
	 * Wall-clock time of the latest startProgress.
	 */
	private long mStartVideoPlayTime;
	private boolean mIsStartPlay;
	/**
	 * Milliseconds played in earlier spans, added to by stopProgress.
	 */
	private long mLastVideoPlayTime;
	private boolean mLoading;
	/**
	 * Width fraction of the loading pulse, from 0 to 1.
	 */
	private float mLoadingValue;
	private AnimatorSet mLoadingAnimatorSet;
	/**
	 * Fraction of the width drawn; it keeps its last value while paused, so the bar stays in
	 * place.
	 */
	private float mCurrentProgress;

	public VideoPlayProgressBar(Context context) {
		this(context, null);
	}

	public VideoPlayProgressBar(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Both paints start gray; the loading animation later overwrites the loading paint with
		// white at varying alpha.
		int color = getResources().getColor(R.color.default_gray);
		mLoadingPaint.setColor(color);
		mProgressPaint.setColor(color);
	}

	public void setDuration(long duration) {
		mVideoDuration = duration;
	}

	public void startProgress() {
		this.mIsStartPlay = true;
		if (mLoading) {
			stopLoading();
		}
		// Starts a new span; earlier spans remain in mLastVideoPlayTime.
		mStartVideoPlayTime = System.currentTimeMillis();
		invalidate();
	}

	public void stopProgress() {
		this.mIsStartPlay = false;
		// Adds the finished span; a start at 10,000 ms and a stop at 13,500 ms adds 3,500.
		mLastVideoPlayTime += System.currentTimeMillis() - mStartVideoPlayTime;
	}

	/**
	 * One pulse grows a bar from the centre to full width over 400 ms, decelerating, while its
	 * white fades from alpha 255 to 0 between 200 and 400 ms; the set repeats with a 100 ms gap
	 * for as long as loading lasts.
	 */
	public void startLoading() {
		if (!mLoading) {
			mLoading = true;
			ValueAnimator loadingValueAnimator = ValueAnimator.ofFloat(0f, 1f);
			loadingValueAnimator.addUpdateListener((ValueAnimator animation) -> {
				mLoadingValue = (float) animation.getAnimatedValue();
				invalidate();
			});
			loadingValueAnimator.setDuration(400);
			loadingValueAnimator.setInterpolator(new DecelerateInterpolator());

			ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 0);
			alphaAnimator.addUpdateListener((ValueAnimator animation) -> {
				int alpha = (int) animation.getAnimatedValue();
				int color = Color.argb(alpha, 255, 255, 255);
				mLoadingPaint.setColor(color);
				invalidate();
			});
			alphaAnimator.setStartDelay(200);
			alphaAnimator.setInterpolator(new AccelerateInterpolator());
			alphaAnimator.setDuration(200);
			mLoadingAnimatorSet = new AnimatorSet();
			mLoadingAnimatorSet.playTogether(loadingValueAnimator, alphaAnimator);
			mLoadingAnimatorSet.start();
			mLoadingAnimatorSet.addListener(new AnimatorListenerAdapter() {
				private boolean cancelled;

				@Override
				public void onAnimationStart(Animator animation) {
					cancelled = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// stopLoading cancels the set and clears mLoading, so a cancelled pulse is not
					// restarted.
					if (!cancelled && mLoading) {
						// Sets a 100 ms delay on the set, which separates repeated pulses.
						animation.setStartDelay(100);
						animation.start();
					}
				}
			});
		}
	}

	public void stopLoading() {
		if (mLoading) {
			if (mLoadingAnimatorSet != null) {
				mLoadingAnimatorSet.cancel();
			}
			// Clears the loading value so the next onDraw falls through to progress drawing.
			mLoadingAnimatorSet = null;
			mLoading = false;
			mLoadingValue = 0;
			invalidate();
		}
	}

	public void resetProgress() {
		mCurrentProgress = 0;
		mLastVideoPlayTime = 0;
		mStartVideoPlayTime = 0;
		mVideoDuration = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int widht = getWidth();
		if (mLoading) {

			// Centres the pulse: with a width of 1000 and a value of 0.4, the bar spans 300 to
			// 700.
			float left = widht * (1 - mLoadingValue) / 2;
			float right = left + widht * mLoadingValue;
			final int height = getHeight();
			canvas.drawRect(left, 0, right, height, mLoadingPaint);

		} else if (mVideoDuration > 0) {

			if (mIsStartPlay) {
				long timeDuration = System.currentTimeMillis() - mStartVideoPlayTime + mLastVideoPlayTime;
				// With a duration of 20,000, 3,500 ms from earlier spans and 1,500 ms in this
				// span, progress is 5,000/20,000 = 0.25, a quarter of the width.
				mCurrentProgress = timeDuration / ((float) mVideoDuration);
			}
			// Caps progress at full width once elapsed time passes the duration.
			if (mCurrentProgress > 1) {
				mCurrentProgress = 1;
			}

			canvas.drawRect(0, 0, widht * mCurrentProgress, getHeight(), mProgressPaint);
			// Requests the next frame only while playing; after stopProgress the bar is drawn once
			// more and then stays still.
			if (mIsStartPlay) {
				invalidate();
			}
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stops first so that resetProgress then clears the stored times.
		stopLoading();
		stopProgress();
		resetProgress();
	}
}
