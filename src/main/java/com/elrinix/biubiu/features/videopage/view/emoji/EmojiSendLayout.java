/*
 * Lays out and draws a half-disc emoji picker centred on the bottom middle of the view, with six
 * emoji images spaced 60° apart on a circle starting at mCurrentAngle and a send button at the
 * centre. A drag inside the outer radius turns mCurrentAngle by the change in touch angle. On
 * release, startFling either carries the drag on or snaps it to the nearest resting angle 30 +
 * 60k, animating mCurrentAngle and requesting layout on each frame. onLayout places the emoji and
 * records the one in the top sector as mSelectedEmojiView, which sendEmoji hands to the callback.
 */
package com.elrinix.biubiu.features.videopage.view.emoji;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.uisupport.interpolator.AnimationEndListener;
import com.elrinix.biubiu.base.uisupport.interpolator.EaseOutQuadInterpolator;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.videopage.danmaku.DanmakuItem;
import com.elrinix.common.util.device.DisplayUtil;

/**
 * 视频界面--发送表情布局
 */
public class EmojiSendLayout extends ViewGroup {
    public static final String TAG = "EmojiRouletteLayout";

    /**
     * Child i of these ids is placed at mCurrentAngle + 60·i degrees. With the starting angle of
     * 30, "0102" sits at 30° (right), "0101" at 90° (top, selected) and "0106" at 150° (left),
     * while the last three lie at 210°–330°, below the centre, which is on the bottom edge.
     */
    private static final String[] EMOJI_IDS = {
            "0102", "0101",
            "0106", "0105",
            "0104", "0103",
    };

    /**
     * Angle in degrees of the first emoji, counterclockwise from the positive x axis with y
     * pointing up; resting values are 30 + 60k, so that one emoji is centred at 90°.
     */
    private float mCurrentAngle = 30;   // 当前角度
    private int mCenterX;   // 圆心 x
    private int mCenterY;   // 圆心 y
    private int mInterRadius;   // 内圆盘半径
    private int mOuterRadius;   // 外圆环外半径
    private RectF mOuterRectF;  // 外圆的区域
    private RectF mInterRectF;   // 内圆的区域
    private int mEmojiSize; // 每个 Emoji 图大小
    private int mEmojiRadius;   // Emoji 所在半径
    private Paint mPaint; // 外圆圆环的 Paint
    private Paint mMaskPaint; // 引导导航蒙层画笔
    private Paint mChoosePaint;
    private int mDefaultColor;  // 默认背景色值
    private int mMaskBackgroundColor;   // 蒙层的颜色
    private int mCircleMargin = DisplayUtil.dpToPx(8.0F);  // 内圆与外圆环的间距
    private int mOuterCircleStokeWidth = DisplayUtil.dpToPx(1.0F); // 外圆圈的线的宽度

    private RelativeLayout mSendButton;

    private float mLastX;   // 上次触摸的 X
    private float mLastY;   // 上次触摸的 Y
    private int mTouchSlop; // 最小触摸距离
    private boolean mDownInSendLayout;  // 触摸事件发生在表情圆盘
    private boolean mIsFling;   // 快速滑动中
    private long mStartMoveTime;    // 按下开始滑动的时间
    /**
     * Signed sum of the angle changes applied during the current drag; its size decides between a
     * fling and a plain snap on release.
     */
    private float mMoveTotalAngle;    // 本次滑动累计的角度
    private ISendEmojiCallback mSendEmojiCallback;
    private AnimatorSet mAnimatorSet;
    private long mCurrentEmojiCount;

    private TextView mCountTv; // 表情发送总数
    private TextView mBiuTv;
    private int mLightColor;
    private Paint mBitPaint;
    private ImageView mSelectedEmojiView;
    /**
     * Current rotation animator; startFling sets it, and stopFling cancels and clears it.
     */
    private ValueAnimator mFlingAnimator;

    public EmojiSendLayout(Context context) {
        this(context, null);
    }

    public EmojiSendLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 初始化 Paint
        mDefaultColor = Color.argb(20, 255, 255, 255);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mDefaultColor);
        mPaint.setStrokeWidth(mOuterCircleStokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setStyle(Paint.Style.FILL);

        mChoosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Quarter-opacity white, used as the centre colour of the radial gradient that highlights
        // the top sector.
        mLightColor = Color.argb(255 / 4, 255, 255, 255);
        mChoosePaint.setStyle(Paint.Style.FILL);
        mChoosePaint.setColor(Color.WHITE);

        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        initView();
    }

    public void setSendEmojiCallback(ISendEmojiCallback sendEmojiCallback) {
        mSendEmojiCallback = sendEmojiCallback;
    }

    /**
     * Colour of the half-disc drawn under everything in dispatchDraw; 0 turns the mask off.
     */
    public void setMaskBgBackground(int maskBackground) {
        mMaskBackgroundColor = maskBackground;
        mMaskPaint.setColor(mMaskBackgroundColor);
        invalidate();
    }

    // 初始化 View
    private void initView() {
        // Emoji 发送按钮
        mSendButton = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_video_emoji_send_button, this, false);
        mCountTv = mSendButton.findViewById(R.id.tv_total_count);
        mBiuTv = mSendButton.findViewById(R.id.tv_biu);
        // The send button is added first, so it is child 0 and the six emoji follow in EMOJI_IDS
        // order, which onLayout uses to space them.
        addView(mSendButton);
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmoji();
            }
        });

        // Emoji 圖片
        for (String emojiId : EMOJI_IDS) {
            addEmojiImage(emojiId);
        }
    }

    /**
     * The raw count is kept only for getCurrentEmojiCount; the label shows the CountFormatter form
     * of the same value.
     */
    public void setTotalCount(long totalCount) {
        mCurrentEmojiCount = totalCount;
        mCountTv.setText(CountFormatter.format(totalCount));
    }

    public long getCurrentEmojiCount() {
        return mCurrentEmojiCount;
    }

    public float getCurrentAngle() {
        return mCurrentAngle;
    }

    /**
     * Positions are computed in onLayout, so changing the angle needs a layout pass, not just a
     * redraw.
     */
    public void setCurrentAngle(float currentAngle) {
        mCurrentAngle = currentAngle;
        requestLayout();
    }

    /**
     * Bounds of the outer circle's square in screen coordinates; the square reaches below the view
     * because the centre is on the bottom edge. Returns null until onSizeChanged has built
     * mOuterRectF.
     */
    public Rect getOuterRectInScreen() {
        if (mOuterRectF == null) {
            return null;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        int left = (int) (location[0] + mOuterRectF.left);
        int top = (int) (location[1] + mOuterRectF.top);
        int right = (int) (location[0] + mOuterRectF.right);
        int bottom = (int) (location[1] + mOuterRectF.bottom);
        return new Rect(left, top, right, bottom);
    }

    private void addEmojiImage(String emojiId) {
        final ImageView emojiView = new ImageView(getContext());
        emojiView.setImageBitmap(BitmapFactory.decodeResource(getResources(), DanmakuItem.getEmojiResId(emojiId)));
        // The tag marks the child as an emoji; onMeasure and onLayout pick out emoji children by
        // its presence.
        emojiView.setTag(R.id.tag_data, emojiId);
        addView(emojiView);
        emojiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedEmojiView != emojiView) {
                    // 先转到选中位置再发送
                    int emojiCenterAngle = getEmojiCenterAngle(emojiView);
                    // Rotating by 90 minus the emoji's angle brings it to the top. For example, an
                    // emoji at 30° with mCurrentAngle 30 gives endAngle 90, a 60° turn. startFling
                    // snaps this to 30 + 60k and ignores the call while another fling runs.
                    float endAngle = 90 - emojiCenterAngle + mCurrentAngle;
                    startFling(mCurrentAngle, endAngle, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            sendEmoji();
                        }
                    });
                } else {
                    sendEmoji();
                }
            }
        });
    }

    private void sendEmoji() {
        // A tap during a bounce cancels the running set; the new one starts from the button's
        // current scale, so repeated taps don't make it jump.
        if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
            mAnimatorSet.cancel();
        }
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(mSendButton, "scaleX", mSendButton.getScaleX(), (float) 1.15);
        ObjectAnimator scaleStableX = ObjectAnimator.ofFloat(mSendButton, "scaleX", (float) 1.15, (float) 0.85);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mSendButton, "scaleX", (float) 0.85, (float) 1.0);

        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(mSendButton, "scaleY", mSendButton.getScaleY(), (float) 1.15);
        ObjectAnimator scaleStableY = ObjectAnimator.ofFloat(mSendButton, "scaleY", (float) 1.15, (float) 0.85);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mSendButton, "scaleY", (float) 0.85, (float) 1.0);

        scaleUpX.setDuration(120);
        scaleStableX.setDuration(200);
        scaleDownX.setDuration(200);

        scaleUpY.setDuration(120);
        scaleStableY.setDuration(200);
        scaleDownY.setDuration(200);
        // Pivot at the bottom centre, so the button swells upward from its base, which rests on
        // the disc's centre line.
        mSendButton.setPivotX(mSendButton.getWidth()/2);
        mSendButton.setPivotY(mSendButton.getHeight());

        mAnimatorSet = new AnimatorSet();
        // The two chains are not linked, so X and Y run side by side: 120 ms up to 1.15, 200 ms
        // down to 0.85, then 200 ms back to 1.0, 520 ms in all.
        mAnimatorSet.playSequentially(scaleUpX, scaleStableX, scaleDownX);
        mAnimatorSet.playSequentially(scaleUpY, scaleStableY, scaleDownY);
        mAnimatorSet.setInterpolator(new EaseOutQuadInterpolator());
        mAnimatorSet.start();
        if (mSendEmojiCallback != null) {
            // The callback fires at once with whichever emoji the last layout put in the top
            // sector; this is null if no layout has chosen one yet.
            mSendEmojiCallback.onSend(mSelectedEmojiView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the measured size from the specs, and the centre below is read from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The disc is a half circle resting on the bottom edge, so its radius is limited by half
        // the width and by the full height; for example, 600×200 gives 200.
        int radius = Math.min(w / 2, h);

        // 相对圆盘标准高度的缩放比例
        float scale = radius / getResources().getDimension(R.dimen.video_emoji_layout_roulette_height);

        // The inner disc is inset by mCircleMargin from the outer ring. With an inner radius of
        // 125 px, the emoji are 52 px squares centred 86 px from the centre.
        mOuterRadius = radius;
        mInterRadius = radius - mCircleMargin;
        mCenterX = getMeasuredWidth() / 2;
        // The centre is on the bottom edge, so only the upper half of the circle lies inside the
        // view.
        mCenterY = getMeasuredHeight();

        // 52 size/125 radius
        mEmojiSize = mInterRadius * 52 / 125;

        // 86 radius/125 radius
        mEmojiRadius = mInterRadius * 86 / 125;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getTag(R.id.tag_data) != null) {
                int sizeSpec = MeasureSpec.makeMeasureSpec(mEmojiSize, MeasureSpec.EXACTLY);
                child.measure(sizeSpec, sizeSpec);
            } else if (child == mSendButton) {
                // width 0.44, height 0.48
                int width = (int) (0.44 * mInterRadius * 2);
                // The button is 0.88 of the inner radius wide and 0.48 of it tall; for example, an
                // inner radius of 100 gives 88×48.
                int height = (int) (0.48 * mInterRadius);
                // Text shrinks when the disc is smaller than the standard height, but it never
                // grows above its base sizes of 12 and 16 dp.
                scale = scale < 1.0f ? scale : 1.0f;
                mCountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * scale);
                mBiuTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * scale);
                int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    /**
     * Angle of the child's centre around the disc centre, in whole degrees with y up, taken from
     * its laid-out position. The cast truncates, so 89.7° becomes 89. The result only holds after
     * the child has been laid out.
     */
    private int getEmojiCenterAngle(View emojiView) {
        int centerX = emojiView.getLeft() + mEmojiSize / 2;
        int centerY = emojiView.getTop() + mEmojiSize / 2;

        final double deg2Rad = Math.PI / 180.0;
        return (int) (Math.atan2(getHeight() - centerY, centerX - mCenterX) / deg2Rad);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled layout refuses the whole gesture, so there is neither rotation nor a child
        // click.
        if (!isEnabled()) {
            return false;
        }

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture is tracked only if it starts within the outer radius; later events of
                // a gesture that began outside go straight to super.
                mDownInSendLayout = isTouchInSendLayout(x, y);
                if (!mDownInSendLayout) {
                    break;
                }
                mLastX = x;
                mLastY = y;
                mStartMoveTime = System.currentTimeMillis();
                mMoveTotalAngle = 0;
                // A touch during a fling stops the disc where it is and consumes the down, so no
                // child gets a click from it. The next release then snaps the disc.
                if (mIsFling) {
                    stopFling();
                    mIsFling = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDownInSendLayout) {
                    break;
                }
                // 处理触摸滑动事件
                if(Math.abs(x - mLastX) < mTouchSlop && Math.abs(y - mLastY) < mTouchSlop){
                    break;
                }
                // Reached only once the finger has moved at least the touch slop on one axis from
                // the last used point. Because mLastX/mLastY change only when a rotation is
                // applied, small moves add up until they pass it.
                float touchDegree = getAngle(mLastX, mLastY);
                float moveDegree = getAngle(x, y);
                // Points below the centre line map to angles above 180; skipping them keeps a drag
                // from jumping across the 0/360 seam.
                if (moveDegree > 180) {
                    break;
                }
                mLastX = x;
                mLastY = y;
                // The layout angle and the drag total both move by the change in touch angle, so
                // the emoji under the finger follow it around the centre.
                mCurrentAngle += moveDegree - touchDegree;
                mMoveTotalAngle += moveDegree - touchDegree;
                requestLayout();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!mDownInSendLayout) {
                    break;
                }
                // Average angular speed of the drag in degrees per second; for example, 30° in 200
                // ms gives 150.
                float xV = mMoveTotalAngle * 1000 / (System.currentTimeMillis() - mStartMoveTime);
                // A drag of over 3° flings on by 0.3 s of that speed (150°/s adds 45°, then the
                // target snaps to the nearest 30 + 60k). The release is consumed, so no child
                // registers a click.
                if (Math.abs(mMoveTotalAngle) > 3) {
                    if (!mIsFling) {
                        startFling(mCurrentAngle, mCurrentAngle + xV * 0.3f);
                    }
                    return true;    // consume event
                }

                // A tap or tiny drag that left the disc off a resting angle snaps it back; for
                // example, 47° gives round(17/60) = 0, so 30°. Only a release that is already
                // aligned reaches the children as a click.
                if (!mIsFling && (mCurrentAngle - 30) % 60 != 0) {
                    int endAngle = Math.round((mCurrentAngle - 30) / 60.0f) * 60 + 30;
                    startFling(mCurrentAngle, endAngle);
                    return true;    // consume event
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tests local coordinates against the outer circle; isTouchRawInSendLayout does the same with
     * screen coordinates offset by the view's on-screen position.
     */
    private boolean isTouchInSendLayout(float x, float y) {
        double distance = Math.hypot(x - mCenterX, y - mCenterY);
        return distance <= mOuterRadius;
    }

    public boolean isTouchRawInSendLayout(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);

        double distance = Math.hypot(rawX - (location[0] + mCenterX), rawY - (location[1] + mCenterY));
        return distance <= mOuterRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming events that no child took keeps the gesture in this view, so the parent keeps
        // delivering the moves and the release that dispatchTouchEvent turns into rotation.
        if (mDownInSendLayout) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 快速定点回弹滚动
     */
    private void startFling(float from, float to) {
        // Only one fling runs at a time; a request made while one runs is dropped.
        if (mIsFling) {
            return;
        }

        // 向靠近点滚动
        int toIndex = Math.round((to - 30.0f) / 60);
        // The target snaps to the nearest 30 + 60k, so every fling ends with one emoji at the top.
        // For example, 100 gives round(70/60) = 1, so 90.
        to = toIndex * 60 + 30;
        mFlingAnimator = ValueAnimator.ofFloat(from, to);
        // About 2.8 ms per degree, with a floor of 100 ms; going from 45° to 90° takes 125 ms.
        mFlingAnimator.setDuration((long) Math.max(100, Math.abs(to - from) * 1000 / 360)); // 1s 360 degree
        mFlingAnimator.setInterpolator(new DecelerateInterpolator());
        mFlingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag on end, which Android also calls after a cancel, lets the next
                // fling start.
                mIsFling = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the angle and requests layout, because onLayout is what places
                // the emoji.
                mCurrentAngle = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mFlingAnimator.start();
        mIsFling = true;
    }

    /**
     * Same as the two-argument startFling, but every animator event is also forwarded to listener;
     * the emoji click uses the end event to send once the turn is over.
     */
    private void startFling(float from, float to, final Animator.AnimatorListener listener) {
        if (mIsFling) {
            return;
        }

        // 向靠近点滚动
        int toIndex = Math.round((to - 30.0f) / 60);
        to = toIndex * 60 + 30;
        mFlingAnimator = ValueAnimator.ofFloat(from, to);
        mFlingAnimator.setDuration((long) Math.max(100, Math.abs(to - from) * 1000 / 360)); // 1s 360 degree
        mFlingAnimator.setInterpolator(new DecelerateInterpolator());
        mFlingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before the listener runs, so the listener may start another
                // fling.
                mIsFling = false;
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentAngle = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mFlingAnimator.start();
        mIsFling = true;
    }

    /**
     * Cancelling also triggers onAnimationEnd, which clears mIsFling. The reference is dropped, so
     * the next fling builds a new animator.
     */
    private void stopFling() {
        if (mIsFling) {
            mFlingAnimator.cancel();
            mFlingAnimator = null;
        }
    }

    /**
     * Angle of the point around the disc centre, from 0 to 360 degrees counterclockwise with y up.
     * The acute angle from asin(|dy|/distance) is mapped by quadrant; for example, dx = -1, dy =
     * -1 (up-left on screen) gives 45, which becomes 135.
     */
    private float getAngle(float xTouch, float yTouch) {
        float x = xTouch - (mCenterX);
        float y = yTouch - (mCenterY);
        int quadrant =  getQuadrant(xTouch, yTouch);
        float angle;
        angle = (float) (Math.asin(Math.abs(y) / Math.hypot(x, y)) * 180.0 / Math.PI);

        if (quadrant == 2) {
            angle = 180 - angle;
        } else if (quadrant == 3) {
            angle += 180;
        } else if (quadrant == 4) {
            angle = 360 - angle;
        }
        return angle;
    }

    /**
     * Quadrants are in the y-up sense, so screen points above the centre (negative dy) are 1 or 2.
     * A point exactly on the centre line counts as 4 or 3.
     */
    private int getQuadrant(float xTouch, float yTouch) {
        int xValue = (int) (xTouch - mCenterX);
        int yValue = (int) (yTouch - mCenterY);
        if (xValue >= 0) {
            return yValue >= 0 ? 4 : 1;
        } else {
            return yValue >= 0 ? 3 : 2;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The first emoji gets mCurrentAngle, and each later emoji in child order gets 60 more.
        float angle = mCurrentAngle;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == mSendButton) {
                // The button is centred horizontally, with its bottom on the disc's centre line.
                int left = mCenterX - mSendButton.getMeasuredWidth() / 2;
                int top = mCenterY - mSendButton.getMeasuredHeight();
                int right = left + mSendButton.getMeasuredWidth();
                int bottom = mCenterY;
                mSendButton.layout(left, top, right, bottom);
            } else if (child.getTag(R.id.tag_data) != null) {
                final ImageView emojiView = (ImageView) child;
                // Keeps the angle below 360 in size. A negative angle stays negative, which cos
                // and sin handle equally well.
                angle = angle % 360;
                long centerX = mCenterX + Math.round(mEmojiRadius * Math.cos(Math.toRadians(angle)));
                // The sine is subtracted because screen y grows downward; at 90° the emoji is
                // mEmojiRadius straight above the centre.
                long centerY = mCenterY - Math.round(mEmojiRadius * Math.sin(Math.toRadians(angle)));
                int contentViewLeft = (int) (centerX - 0.5 * mEmojiSize);
                int contentViewTop = (int) (centerY - 0.5 * mEmojiSize);
                child.layout(contentViewLeft, contentViewTop, contentViewLeft + mEmojiSize, contentViewTop + mEmojiSize);

                // 位于正上方扇区的 Emoji 为选中项
                int emojiAngle = getEmojiCenterAngle(child);
                // The sector (60°, 120°] marks the selected emoji; at a resting angle, that is the
                // emoji at 90°.
                if (emojiAngle > 60 && emojiAngle <= 120) {
                    mSelectedEmojiView = emojiView;
                }
                angle = angle + 60f;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounding squares of the outer and inner circles, centred at (w/2, h); their lower halves
        // fall outside the view, and only upper arcs are drawn.
        mOuterRectF = new RectF((w / 2) - mOuterRadius, h - mOuterRadius,
                (w / 2) - mOuterRadius + mOuterRadius * 2, h + mOuterRadius);
        mInterRectF = new RectF((w / 2) - mInterRadius, h - mInterRadius,
                (w / 2) - mInterRadius + mInterRadius * 2, h + mInterRadius);

        // RadialGradient rejects a radius that is not positive, so the shader is attached only
        // once measuring has given the disc a size.
        if (mInterRadius > 0) {
            RadialGradient shader = new RadialGradient(mCenterX, mCenterY, mInterRadius, mLightColor, mDefaultColor, Shader.TileMode.CLAMP);
            mChoosePaint.setShader(shader);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 蒙层
        if (mMaskBackgroundColor != 0) {
            // A sweep of -180 from 0 runs counterclockwise on screen, covering the upper half of
            // the circle.
            canvas.drawArc(mOuterRectF, 0, -180, false, mMaskPaint);
        }
        // The style is reset to STROKE each frame because the fill calls below leave mPaint in
        // FILL.
        mPaint.setStyle(Paint.Style.STROKE);
        // 外圆环之描边
        canvas.drawArc(mOuterRectF, 0, -180, false, mPaint);
        // 外圆环的背景
        mPaint.setStyle(Paint.Style.FILL);
        // Three 60° wedges of the inner disc: the right and left ones in the faint default colour,
        // and the top one (-60 to -120) with the gradient, matching the selection sector used in
        // onLayout.
        canvas.drawArc(mInterRectF, 0, -60, true, mPaint);
        canvas.drawArc(mInterRectF, -60, -60, true, mChoosePaint);
        canvas.drawArc(mInterRectF, -120, -60, true, mPaint);
        // Children are drawn after the background, so the emoji and the button sit on top.
        super.dispatchDraw(canvas);

    }
}
