/*
 * Draws a horizontal recording progress bar and, optionally, a time label below it. The bar has a
 * background track, a filled part scaled by mCurrentTime/mMaxTime, a tick at each segment boundary
 * in mGapList, a min-time marker until min is passed, and a cursor at the fill's end. start()
 * records a boundary and schedules mProgressRunnable, which polls the RecordProcessListener every
 * mRefreshTime and redraws until mMaxTime is reached. pause(), reset(), setReachMaxTime() and
 * detaching all cancel that polling, and isPaused keeps start() from launching a second chain.
 * deleteGap() animates the time back to the last boundary and then removes that boundary.
 * formatCurrentTime treats times as milliseconds.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garbeto.media.codec.HandlerTaskQueue;
import com.elrinix.biubiu.media.video.R;

import java.util.LinkedList;

/**
 * 显示当前录制时间的进度条.
 */
public class RecordTimeBar extends View {
    // 默认的刷新频率
    private static final int DEFAULT_REFRESH_TIME = 50;

    // 默认的当前时间
    private static final int DEFAULT_CURRENT_TIME = 0;
    // 默认的最小录制时间
    private static final int DEFAULT_MIN_TIME = 3000;
    // 默认的最大录制时间
    private static final int DEFAULT_MAX_TIME = 15000;
    // 默认已录制部分的颜色
    private static final int DEFAULT_RECORDED_COLOR = Color.WHITE;
    // 默认进度条背景部分颜色
    private static final int DEFAULT_BACKGROUND_COLOR = 0x4C000000;
    // 默认的gap的颜色
    private static final int DEFAULT_GAP_COLOR = 0x4C000000;
    // 默认当前指示器的颜色
    private static final int DEFAULT_CURRENT_COLOR = Color.WHITE;
    // 默认字体颜色
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    // 默认字体背景色
    private static final int DEFAULT_TEXT_BACKGROUND_COLOR = Color.TRANSPARENT;
    // 刷新时间
    private long mRefreshTime;
    // 当前时间
    private long mCurrentTime;
    // 最小时间
    private long mMinTime;
    // 最大时间
    private long mMaxTime;
    // 录制部分（色块）的高度
    private float mProgressHeight;
    // 进度条背景的高度
    private float mProgressBgHeight;
    // 当前录制Color Block的宽度
    private float mCurrentWidth;
    // 第一小段录制色块和第二小段色块的分界线的宽度
    private float mGapWidth;
    // 指示录制是否达到最小时间的宽度
    private float mMinFlagWidth;
    // 录制进度条录制到当前时间的颜色
    private int mRecordedColor;
    // 录制进度条剩余部分的颜色
    private int mBackgroundColor;
    // gap的颜色
    private int mGapColor;
    // 当前指示点的颜色
    private int mCurrentColor;
    // 最小时间指示器颜色
    private int mMinFlagColor;
    // 文本框字体颜色
    private int mTextColor;
    // 文本框字体背景色
    private int mTextBackgroundColor;
    // 文本框字体大小
    private float mTextSize;
    // 文本框距离进度条之间的距离
    private float mTextMargin;
    // 文本框横向内边距
    private float mTextXPadding;
    // 文本框纵向内边距
    private float mTextYPadding;
    // 进度条录制到当前时间需要画的Paint
    private Paint mRecordedColorPaint;
    // 进度条背景的Paint
    private Paint mBackgroundColorPaint;
    // gap的Paint
    private Paint mGapColorPaint;
    // 当前指示点的Paint
    private Paint mCurrentColorPaint;
    // 最小时间指示器Paint
    private Paint mMinFlagColorPaint;
    // 文本框字体背景色Paint
    private Paint mTextBackgroundPaint;
    // 文本框字体Paint
    private Paint mTextPaint;
    // 是否到达了最大时间（超过了最大时间）
    private boolean reachMax = false;
    // 是否绘制当前录制时间的文字
    private boolean drawText = false;
    // Context
    private Context mContext;
    // 是否包含文字显示
    private boolean mContainText = true;
    // 进度变化的监听器
    private RecordProcessListener mListener;
    // 使用LinkList存放gap的时间点
    private LinkedList<Long> mGapList = new LinkedList<>();
    // 用来定时执行刷新任务
    private HandlerTaskQueue mHandler = new HandlerTaskQueue();
    // 是否被暂停了（没有被暂停不能start）
    private boolean isPaused = true;
    // 定时从监听器获取当前录制时间并刷新，直到达到最大时间
    private Runnable mProgressRunnable = new Runnable() {
        // One polling tick, run through mHandler. It reads the time from the listener, redraws,
        // and reposts itself after mRefreshTime while the time is below mMaxTime, so the chain
        // ends by itself once max is reached. With no listener it does nothing and does not
        // repost.
        @Override
        public final void run() {
            if (mListener != null) {
                mCurrentTime = mListener.updateCurrentTime();
                invalidate(); // 刷新UI

                // Reaching max stops the chain simply by not reposting. The reachMax flag only
                // records that; setReachMaxTime reads it and deleteGap clears it.
                if (mCurrentTime >= mMaxTime) {
                    if (!reachMax) {
                        reachMax = true;
                    }
                } else {
                    mHandler.postDelayed(mProgressRunnable, mRefreshTime);
                }
            }
        }
    };

    /**
     * 构造函数.
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    public RecordTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes come from the RecordProgressBar styleable, and each getter falls back to a
        // constant or a dp default when the attribute is absent from the layout.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                                        R.styleable.RecordProgressBar, defStyleAttr, 0);
        mRefreshTime = typedArray.getInt(
             R.styleable.RecordProgressBar_progress_refresh_time,
             DEFAULT_REFRESH_TIME);
        mCurrentTime = typedArray.getInt(
        R.styleable.RecordProgressBar_progress_current_time,
        DEFAULT_CURRENT_TIME);
        mMaxTime = typedArray.getInt(
            R.styleable.RecordProgressBar_progress_max_time,
            DEFAULT_MAX_TIME);
        mMinTime = typedArray.getInt(
            R.styleable.RecordProgressBar_progress_min_time,
            DEFAULT_MIN_TIME);
        // Dimension defaults pass through dip2px so they scale with density; for example, 5dp at
        // density 3 gives 15px.
        mProgressHeight = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_height,
                dip2px(mContext, 5));
        mProgressBgHeight = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_bg_height,
                dip2px(mContext, 5));
        mCurrentWidth = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_current_width,
                dip2px(mContext, 2));
        mGapWidth = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_gap_width,
                dip2px(mContext, 2));
        mMinFlagWidth = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_min_flag_width,
                dip2px(mContext, 2));
        mRecordedColor = typedArray.getColor(
                R.styleable.RecordProgressBar_progress_recorded_color,
                DEFAULT_RECORDED_COLOR);
        mBackgroundColor = typedArray.getColor(
          R.styleable.RecordProgressBar_progress_background_color,
          DEFAULT_BACKGROUND_COLOR);
        mGapColor = typedArray.getColor(
                R.styleable.RecordProgressBar_progress_gap_color,
                DEFAULT_GAP_COLOR);
        mCurrentColor = typedArray.getColor(
                R.styleable.RecordProgressBar_progress_current_color,
                DEFAULT_CURRENT_COLOR);
        // Unlike the other colors, the min flag's fallback comes from a color resource rather than
        // a constant.
        mMinFlagColor = typedArray.getColor(
                R.styleable.RecordProgressBar_progress_min_flag_color,
                getResources().getColor(R.color.lf_video_record_time_bar_record));
        mTextColor = typedArray.getColor(
            R.styleable.RecordProgressBar_progress_text_color,
            DEFAULT_TEXT_COLOR);
        mTextBackgroundColor = typedArray.getColor(
                R.styleable.RecordProgressBar_progress_text_background_color,
                DEFAULT_TEXT_BACKGROUND_COLOR);
        mTextSize = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_text_size,
                dip2px(mContext, 18));
        mTextMargin = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_text_margin,
                dip2px(mContext, 0));
        mTextXPadding = typedArray.getDimension(
                R.styleable.RecordProgressBar_progress_text_padding_x,
                dip2px(mContext, 0));
        mTextYPadding = typedArray.getDimension(
            R.styleable.RecordProgressBar_progress_text_padding_y,
            dip2px(mContext, 6));
        mContainText = typedArray.getBoolean(
                R.styleable.RecordProgressBar_contain_text,
                true);
        // Must run after every color and the text size are read, because initPaints copies those
        // field values into the Paints once.
        initPaints();
    }

    /**
     * 构造函数.
     *
     * @param context contexts
     */
    public RecordTimeBar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数.
     *
     * @param context contexts
     * @param attrs   AttributeSet
     */
    public RecordTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 获取最低录制时间.
     *
     * @return 录制时间
     */
    public long getMinTime() {
        return mMinTime;
    }

    /**
     * 设置最低录制时间.
     *
     * @param minTime 最低录制时间
     */
    public void setMinTime(long minTime) {
        mMinTime = minTime;
        invalidate();
    }

    /**
     * 获取最大录制时间.
     *
     * @return 录制时间
     */
    public long getMaxTime() {
        return mMaxTime;
    }

    /**
     * 设置最大录制时间.
     *
     * @param maxTime 最大录制时间
     */
    public void setMaxTime(long maxTime) {
        // All drawn x positions are fractions of mMaxTime, so a new max rescales the fill, ticks
        // and marker. It also moves the point where mProgressRunnable stops reposting.
        mMaxTime = maxTime;
        invalidate();
    }

    /**
     * 获取当前录制时间.
     *
     * @return 当前录制时间
     */
    public long getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * 设置当前录制时间.
     *
     * @param currentTime 当前录制时间
     */
    public void setCurrentTime(long currentTime) {
        // While polling runs, the next tick overwrites this value with the listener's time.
        mCurrentTime = currentTime;
        invalidate();
    }

    /**
     * Only delays posted after this call use the new value.
     */
    public void setRefreshTime(long time) {
        mRefreshTime = time;
    }

    public long getRefreshTime() {
        return mRefreshTime;
    }

    /**
     * Inclusive test: at 3000 ms with the default min of 3000 it returns true.
     */
    public boolean passedMin() {
        return mCurrentTime >= mMinTime;
    }

    /**
     * 使用方可以查询是否录制打到最大值.
     *
     * @return reachMax
     */
    public boolean reachMax() {
        // Computed from the two times rather than from the reachMax field, so it reflects
        // setCurrentTime and the delete animation at once.
        return mCurrentTime >= mMaxTime;
    }

    /**
     * Only exactly zero counts. reset(), detaching, and deleting back to no boundary all bring the
     * time there.
     */
    public boolean isNoRecord() {
        return mCurrentTime == 0;
    }

    /**
     * 设置录制进度变化的监听器.
     *
     * @param listener 监听器
     */
    public void setRecordListener(RecordProcessListener listener) {
        // Without a listener, polling ticks and pause() leave mCurrentTime unchanged.
        mListener = listener;
    }

    /**
     * 初始化画笔Paint.
     */
    private void initPaints() {
        // Each element gets its own anti-aliased Paint so its color can differ; only the text
        // Paint also gets a size and fake bold.
        mRecordedColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRecordedColorPaint.setColor(mRecordedColor);
        mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundColorPaint.setColor(mBackgroundColor);
        mGapColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGapColorPaint.setColor(mGapColor);
        mCurrentColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurrentColorPaint.setColor(mCurrentColor);
        mMinFlagColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMinFlagColorPaint.setColor(mMinFlagColor);
        mTextBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextBackgroundPaint.setColor(mTextBackgroundColor);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setFakeBoldText(true);
    }

    /**
     * When text is shown, mTextSize serves as the label width estimate, plus horizontal padding on
     * both sides. Otherwise it returns 0 and the parent's spec alone decides.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        return mContainText ?
                (int) (mTextSize + mTextXPadding * 2) : 0;
    }

    /**
     * Stacks the bar, the margin and the padded text box. For example, bar 15, text 54, padding 18
     * and margin 0 give 15+54+36+0=105.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return mContainText ?
                (int) (mTextSize + mTextYPadding * 2 + mTextMargin + mProgressHeight) : (int) mProgressHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec, true), measure(heightMeasureSpec, false));
    }

    /**
     * EXACTLY takes the spec size; other modes start from the suggested minimum plus padding.
     * Under AT_MOST the width grows to the offered size while the height is capped by it, so the
     * bar spans the available width but takes only the height it needs. UNSPECIFIED keeps minimum
     * plus padding.
     */
    private int measure(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec); // 获取测量模式
        int size = MeasureSpec.getSize(measureSpec); // 获取测量的大小（像素大小）
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) { // 精确模式
            result = size;
        } else {
            // 否则, 最小的是宽度或者高度
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) { // AT_MOST
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    /**
     * 控制是否需要绘制文字.
     *
     * @param draw draw
     */
    public void setDrawText(boolean draw) {
        drawText = draw;
        invalidate();
    }

    /**
     * Order matters: the background goes first, then the fill over it, then ticks, marker and
     * cursor on top so they stay visible. The marker hides once min is reached, and the cursor
     * shows only strictly between 0 and max. The label needs both drawText and a nonzero time.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawRecorded(canvas);
        drawGaps(canvas);
        if (mCurrentTime < mMinTime) {
            drawMinFlag(canvas);
        }
        if (mCurrentTime > 0 && mCurrentTime < mMaxTime) {
            drawCurrent(canvas);
        }
        if (drawText && mCurrentTime > 0) {
            drawText(canvas);
        }
    }

    /**
     * 画总进度条背景.
     *
     * @param canvas Canvas
     */
    private void drawBackground(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.left = getPaddingLeft();
        rectF.top = 0;
        // Spans the content width between the left and right padding, from y 0 to mProgressHeight;
        // top padding is not applied to the bar.
        rectF.right = getWidth() - getPaddingLeft() - getPaddingRight() + getPaddingLeft();
        rectF.bottom = mProgressHeight;
        canvas.drawRect(rectF, mBackgroundColorPaint);
    }

    /**
     * 画当前已经录制好部分（色块）.
     *
     * @param canvas Canvas
     */
    private void drawRecorded(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.left = getPaddingLeft();
        rectF.top = 0;
        // The product is computed in integer arithmetic and the division in float, so fractional
        // pixels are kept. With width 1000, no padding, current 6000 and max 15000, the right edge
        // is 400.
        rectF.right = (float) ((getWidth() - getPaddingLeft() - getPaddingRight()) * mCurrentTime) / mMaxTime + getPaddingLeft();
        rectF.bottom = mProgressHeight;
        canvas.drawRect(rectF, mRecordedColorPaint);
    }

    /**
     * 画分段线.
     *
     * @param canvas Canvas
     */
    private void drawGaps(Canvas canvas) {
        // Each boundary maps to x the same way as the fill, and its tick is centered there with
        // half of mGapWidth on each side.
        for (Long gapTime : mGapList) {
            float left = (float) ((getWidth() - getPaddingLeft() - getPaddingRight()) * gapTime) / mMaxTime + getPaddingLeft();
            RectF gapRect = new RectF();
            gapRect.left = left - mGapWidth / 2;
            gapRect.top = 0;
            gapRect.right = left + mGapWidth / 2;
            gapRect.bottom = mProgressHeight;
            canvas.drawRect(gapRect, mGapColorPaint);
        }
    }

    /**
     * 当录制时间没有达到最小值时，画代表最小时间的标记.
     *
     * @param canvas Canvas
     */
    private void drawMinFlag(Canvas canvas) {
        // Centered at min/max of the content width; with the defaults 3000/15000 it sits at one
        // fifth of the bar.
        float left = (float) ((getWidth() - getPaddingLeft() - getPaddingRight()) * mMinTime) / mMaxTime + getPaddingLeft();
        RectF rectMinFlag = new RectF();
        rectMinFlag.left = left - mMinFlagWidth / 2;
        rectMinFlag.top = 0;
        rectMinFlag.right = left + mMinFlagWidth / 2;
        rectMinFlag.bottom = mProgressHeight;
        canvas.drawRect(rectMinFlag, mMinFlagColorPaint);
    }

    /**
     * 画进度条当前指示点.
     *
     * @param canvas Canvas
     */
    private void drawCurrent(Canvas canvas) {
        float left = (float) ((getWidth() - getPaddingLeft() - getPaddingRight()) * mCurrentTime) / mMaxTime + getPaddingLeft();
        RectF rectCurrent = new RectF();
        // The cursor spans from the fill's end minus mCurrentWidth up to the end, so it lies
        // inside the recorded part.
        rectCurrent.left = left - mCurrentWidth;
        rectCurrent.top = 0;
        rectCurrent.right = left;
        rectCurrent.bottom = mProgressHeight;
        canvas.drawRect(rectCurrent, mCurrentColorPaint);
    }

    /**
     * 画上面显示当前录制时间的浮层.
     *
     * @param canvas Canvas
     */
    private void drawText(Canvas canvas) {
        // Starts at the middle of the content width, then clamps so the box's left edge is not
        // below 0 and its right edge not past the right padding. Since the second clamp runs last,
        // it wins when the box is wider than the view.
        float center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        String text = formatCurrentTime();
        float textWidth = mTextPaint.measureText(text);
        float width = textWidth + mTextXPadding * 2;
        float height = mTextSize + mTextYPadding * 2;
        if (center < width / 2) {
            center = width / 2;
        }
        if (center > getWidth() - getPaddingRight() - width / 2) {
            center = getWidth() - getPaddingRight() - width / 2;
        }
        RectF rectF = new RectF();
        rectF.left = center - width / 2;
        // The box sits below the bar, offset by mTextYPadding. Subtracting the average of descent
        // and ascent (ascent is negative) from the box's half height centers the glyphs
        // vertically.
        rectF.top = getPaddingTop() + mProgressHeight + mTextYPadding;
        rectF.right = center + width / 2;
        rectF.bottom = getPaddingTop() + height + mProgressHeight + mTextYPadding;
        float radius = dip2px(mContext, 2);
        canvas.drawRoundRect(rectF, radius, radius, mTextBackgroundPaint);
        canvas.drawText(text, center - textWidth / 2, getPaddingTop() + height / 2
                - (mTextPaint.descent() + mTextPaint.ascent()) / 2 + mProgressHeight + mTextYPadding, mTextPaint);

    }

    /**
     * 格式化显示当前录制时间的浮层.
     *
     * @return 浮层格式
     */
    private String formatCurrentTime() {
        // Gives whole seconds and a tenths digit, zero-padded below 10, so 6234 shows as 06.2". At
        // or past max it shows max's whole seconds, for example 15.0" for 15000, so overshoot
        // never appears.
        int current = (int) (mCurrentTime / 1000);
        int currentLast = (int) (mCurrentTime % 1000) / 100;
        if (mCurrentTime >= mMaxTime) {
            return mMaxTime / 1000 + ".0\"";
        } else {
            return (current < 10 ? "0" : "") + current + "." + currentLast +  "\"";
        }
    }

    /**
     * 录制暂停.
     */
    public void pause() {
        // The time is refreshed from the listener even when already paused, so the bar shows the
        // value at the moment of pausing. Cancelling happens only on the running-to-paused
        // transition.
        if (mListener != null) {
            mCurrentTime = mListener.updateCurrentTime();
            invalidate();
        }
        if (!isPaused) {
            mHandler.cancelAll();
            isPaused = true;
        }
    }

    /**
     * 录制开始.
     */
    public void start() {
        // A start() while already running is ignored. Each resume from a nonzero time adds that
        // time as a segment boundary; the first start at 0 adds none. The first tick comes after
        // mRefreshTime, not at once.
        if (isPaused) {
            if (mCurrentTime != 0) {
                mGapList.add(mCurrentTime);
            }
            mHandler.postDelayed(mProgressRunnable, mRefreshTime);
            isPaused = false;
        }
    }

    /**
     * 删除一段录制时间.
     */
    public void deleteGap() {
        // The target is the last boundary, or 0 when there is none. That boundary stays in the
        // list while the animation runs and is dropped in refreshGapUiAfterAnimationEnd. For
        // example, boundaries [4000, 9000] at 12000 animate 12000 to 9000 and leave [4000].
        reachMax = false;
        long toTime = 0;
        if (mGapList.size() > 0) {
            toTime = mGapList.getLast();
            mGapList.removeLast();
            mGapList.add(toTime);
        }
        int fromTime = (int) mCurrentTime;
        deleteGapAnimation(fromTime, (int) toTime);
    }

    /**
     * Final state after a delete, reached on both animation end and cancel. It pins the time to
     * the target and removes the last boundary if any remains.
     */
    private void refreshGapUiAfterAnimationEnd(int to) {
        reachMax = false;
        mCurrentTime = to;
        if (mGapList.size() > 0) {
            mGapList.removeLast();
        }
        invalidate();
    }

    /**
     * 退段的动画.
     * @param from from time
     * @param to to time
     */
    private void deleteGapAnimation(final int from, final int to) {
        // A 200 ms linear animation drives mCurrentTime from from to to, redrawing each frame so
        // the fill visibly shrinks.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(200L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentTime = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel share the same finish, so a cancelled delete still leaves the
                // time and gap list settled.
                refreshGapUiAfterAnimationEnd(to);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                refreshGapUiAfterAnimationEnd(to);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    /**
     * 重置录制进度信息.
     */
    public void reset() {
        // Cancels polling, clears boundaries and zeroes the time while keeping the listener.
        // isPaused becomes true, so the next start() begins a fresh chain without adding a
        // boundary.
        mHandler.cancelAll();
        mGapList.clear();
        mCurrentTime = DEFAULT_CURRENT_TIME;
        invalidate();
        isPaused = true;
    }

    /**
     * 设置录制进度条为满进度.
     */
    public void setReachMaxTime() {
        // Fills the bar and stops polling at most once per reachMax cycle. If the runnable already
        // set reachMax by hitting max, this call does nothing until deleteGap clears the flag.
        if (!reachMax) {
            reachMax = true;
            mCurrentTime = mMaxTime;
            invalidate();
            mHandler.cancelAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Does the same as reset without a redraw, so no polling posted by this view keeps running
        // after it leaves the window.
        mHandler.cancelAll();
        mGapList.clear();
        mCurrentTime = DEFAULT_CURRENT_TIME;
        isPaused = true;
        super.onDetachedFromWindow();
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 2dp at density 2.625 gives
        // 5.25+0.5=5.75, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 录制进度变化的回调监听器，使用方需要实现这个接口的方法来告知录制进度条录制时间是多少.
     */
    public interface RecordProcessListener {
        /**
         * 需要实现这个方法，返回当前录制的时间值.
         *
         * @return 返回现在设置过的时间
         */
        long updateCurrentTime();
    }
}
