/*
 * An ImageView drawn inside a centred square of the origin size, within a larger square view of
 * the extend size, with an optional fading ring that repeatedly grows outward from the square.
 * startFlowAnimation creates one repeating animator on first use and then reuses it. Each
 * animation frame writes the ring radius and the paint alpha into fields and invalidates the view,
 * and draw reads those fields. stopFlowAnimation cancels the animator and clears the flag that
 * tells draw to paint the ring. Detaching from the window also stops it.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrinix.biubiu.base.uisupport.interpolator.EaseOutQuadInterpolator;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.utils.DensityUtil;

/**
 * 带涟漪效果的按钮
 *
 */
@SuppressLint("AppCompatCustomView")
public class WaterFlowImageView extends ImageView {
    //默认是50%透明度
    private static final int DEFAULT_ALPHA = (int) (255 * 0.5f);
    //原始大小
    private int mOriginSize;
    //扩大后的尺寸
    private int mExtendSize;
    //画笔
    private Paint mPaint;
    //绘制水波纹的透明度
    private int mAlpha = DEFAULT_ALPHA;
    //当前的半径
    private int mAnimatorRadius = 0;
    //开启水纹效果
    private boolean mStartFlowAnimation;
    //动画
    private ValueAnimator mValueAnimator;
    //原始的范围
    private Rect mOriginRect;
    //扩大后的范围
    private Rect mExtendRect;

    public WaterFlowImageView(Context context) {
        this(context, null);
    }

    public WaterFlowImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterFlowImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordBtnLayoutNew);
        // These fall back to 80dp and 104dp when the attributes are missing, so the ring grows
        // 12dp beyond the square on each side.
        mOriginSize = typedArray.getDimensionPixelSize(R.styleable.RecordBtnLayoutNew_origin_size, DensityUtil.dip2px(getContext(), 80.0F));
        mExtendSize = typedArray.getDimensionPixelSize(R.styleable.RecordBtnLayoutNew_extend_size, DensityUtil.dip2px(getContext(), 104.0F));
        typedArray.recycle();
        init();
    }

    private void init() {
        mOriginRect = new Rect();
        mExtendRect = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.lf_biu_video_record_water_color));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2.0F));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 创建动画
     */
    private ValueAnimator createAnimation() {
        // The animated value is a diameter running from the origin size to the extend size; it
        // restarts from the small end every 800 ms, with no end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mOriginSize, mExtendSize);
        valueAnimator.setInterpolator(new EaseOutQuadInterpolator());
        valueAnimator.setDuration(800);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The alpha falls linearly with the raw fraction while the size is eased, so the
                // ring fades out as it reaches full size; at fraction 0.5 the alpha is (int) (127
                // * 0.5) = 63.
                int alpha = (int) (mAlpha * (1 - animation.getAnimatedFraction()));
                mPaint.setAlpha(alpha);
                // Halving the diameter gives the radius, so with the defaults the radius goes from
                // 40dp to 52dp.
                mAnimatorRadius = (int) ((float) animation.getAnimatedValue() / 2);
                invalidate();
            }
        });
        return valueAnimator;
    }

    /**
     * 启动水纹效果
     */
    public void startFlowAnimation() {
        // The animator is built only once, so repeated start and stop calls share one animator and
        // one update listener.
        if (mValueAnimator == null) {
            mValueAnimator = createAnimation();
        }
        mStartFlowAnimation = true;
        mValueAnimator.start();
    }

    /**
     * 停止水纹效果
     */
    public void stopFlowAnimation() {
        // Cancel leaves mAnimatorRadius at its last value, so clearing the flag below is what
        // keeps the ring from being drawn again.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        mStartFlowAnimation = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view always measures as an extend-size square, whatever the parent's specs, so the
        // ring has room around the image.
        int width = mExtendSize;
        int height = mExtendSize;
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Padding centres the origin square; with 80dp and 104dp it is 12dp, giving a square from
        // 12dp to 92dp.
        int padding = (mExtendSize - mOriginSize) / 2;
        mOriginRect.set(padding, padding, mOriginSize + padding, mOriginSize + padding);
        mExtendRect.set(0, 0, width, height);
    }

    /**
     * The background bounds are reset to the origin square on every draw, so a background drawable
     * must be set. The clip keeps the background and image inside that square. The ring is drawn
     * after restore, so it is not clipped and can reach the full view.
     */
    @Override
    public void draw(Canvas canvas) {
        //保存图层
        canvas.save();
        //设置图形范围大小
        getBackground().setBounds(mOriginRect);
        //裁剪用于显示的图形大小
        canvas.clipRect(mOriginRect);
        super.draw(canvas);
        //恢复图层
        canvas.restore();
        if (mStartFlowAnimation) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mAnimatorRadius, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it must be cancelled here or it would keep invalidating
        // a detached view.
        super.onDetachedFromWindow();
        stopFlowAnimation();
    }
}
