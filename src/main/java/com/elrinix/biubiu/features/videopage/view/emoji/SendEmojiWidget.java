/*
 * Builds an overlay panel with a tip bar along the bottom and, above it, a rounded horizontal bar
 * of six emoji icons. Tapping an icon sends that emoji once, and holding it sends it repeatedly
 * until release; every send goes to the ISendEmojiCallback. The widget starts hidden. showLayout
 * and dissmissLayout toggle its visibility and notify the IEmojiWidgetListener, and showLayout
 * also reports a stat event built from the current spm. Touching well above the emoji bar, tapping
 * the tip, or lifting or cancelling a press on an icon closes the panel, and touches that reach
 * the widget's own onTouchEvent are always consumed.
 */
package com.elrinix.biubiu.features.videopage.view.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.videopage.danmaku.DanmakuItem;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SendEmojiWidget extends RelativeLayout implements View.OnClickListener {
    /**
     * This order is the left-to-right order of the icons. Each id is stored as its icon's tag and
     * mapped to a drawable by DanmakuItem.getEmojiResId.
     */
    private static final String[] EMOJI_IDS = new String[]{"0106", "0101", "0102", "0103", "0104", "0105"};
    /**
     * Only showLayout reads this, for the stat report; a null or empty value skips the report.
     */
    private String mCurrentSpm;
    /**
     * Fixed height of the emoji bar in pixels. dispatchDraw uses half the bar's height as the
     * corner radius, which gives the bar fully rounded ends.
     */
    private int mDefaultEmojiHeight = DisplayUtil.dpToPx(48.0f);
    private EmojiLayout mEmojiLayout;
    /**
     * Starts true so that the constructor's dissmissLayout call actually hides the widget. Show
     * and dismiss act only on a real state change, so repeated calls fire each listener callback
     * once.
     */
    private boolean isShowLayout = true;
    private IEmojiWidgetListener mEmojiWidgetListener;

    private ISendEmojiCallback mSendEmojiCallback;
    private TextView mTipTextView;

    public interface IEmojiWidgetListener {
        void onDissmiss();

        void onShow();
    }

    public void setSpm(String spm) {
        this.mCurrentSpm = spm;
    }

    public SendEmojiWidget(Context context) {
        this(context, null);
    }

    public SendEmojiWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        // No listener is set yet, so this hides the widget without an onDissmiss callback.
        dissmissLayout();
    }

    public void setSendEmojiCallback(ISendEmojiCallback callback) {
        this.mSendEmojiCallback = callback;
    }

    public void setEmojiWidgetListener(IEmojiWidgetListener listener) {
        this.mEmojiWidgetListener = listener;
    }

    private void initView(Context context, AttributeSet attrs) {
        int width = 0;
        int txtBgColor = getResources().getColor(R.color.default_card_bg);
        int txtColor = getResources().getColor(R.color.default_white);
        int txtSize = DisplayUtil.dpToPx(16.0f);
        boolean isNeedStroke = false;
        int emojiMargin = DisplayUtil.dpToPx(10.0f);
        // Attributes are read by index from the SendEmojiWidget styleable; without attrs, the
        // defaults above stay in effect.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SendEmojiWidget);
            width = ta.getDimensionPixelOffset(4, 0);
            txtBgColor = ta.getColor(2, txtBgColor);
            txtColor = ta.getColor(3, txtColor);
            isNeedStroke = ta.getBoolean(0, false);
            txtSize = ta.getDimensionPixelSize(5, txtSize);
            emojiMargin = ta.getDimensionPixelOffset(1, emojiMargin);
            ta.recycle();
        }
        this.mTipTextView = new TextView(context);
        // In pixels, because txtSize is already converted from dp or read as a pixel size.
        this.mTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) txtSize);
        this.mTipTextView.setTextColor(txtColor);
        this.mTipTextView.setText(getResources().getString(R.string.guide_video_card_send_emoji));
        this.mTipTextView.setBackgroundColor(txtBgColor);
        this.mTipTextView.setGravity(Gravity.CENTER);
        // The id lets the emoji bar be placed ABOVE the tip.
        this.mTipTextView.setId(R.id.id_tips);
        // The value read into width sets the tip's height; zero, the default, falls back to the
        // info-bar height dimension.
        LayoutParams txtLp = new LayoutParams(LayoutParams.MATCH_PARENT, width == 0 ? (int) getResources().getDimension(R.dimen.app_video_page_infobar_height) : width);
        txtLp.addRule(ALIGN_PARENT_BOTTOM);
        this.mTipTextView.setLayoutParams(txtLp);
        this.mTipTextView.setOnClickListener(this);
        addView(this.mTipTextView);
        this.mEmojiLayout = new EmojiLayout(context, isNeedStroke);
        int layoutPadding = DisplayUtil.dpToPx(10.0f);
        this.mEmojiLayout.setPadding(layoutPadding, 0, layoutPadding, 0);
        // The bar's width wraps the icons and its height is fixed at 48dp; the bar is centred
        // horizontally and sits 6dp above the tip.
        LayoutParams emojiLp = new LayoutParams(LayoutParams.WRAP_CONTENT, this.mDefaultEmojiHeight);
        emojiLp.leftMargin = emojiMargin;
        emojiLp.rightMargin = emojiMargin;
        emojiLp.bottomMargin = DisplayUtil.dpToPx(6.0f);
        emojiLp.addRule(CENTER_HORIZONTAL);
        emojiLp.addRule(ABOVE, R.id.id_tips);
        this.mEmojiLayout.setLayoutParams(emojiLp);
        addView(this.mEmojiLayout);
    }

    public void showLayout() {
        if (!this.isShowLayout) {
            this.isShowLayout = true;
            setVisibility(View.VISIBLE);
            if (this.mEmojiWidgetListener != null) {
                this.mEmojiWidgetListener.onShow();
            }
            // The stat uses the current spm with its last segment replaced by card.biumoji.
            if (!TextUtils.isEmpty(this.mCurrentSpm)) {
                StatReporter.reportWithSpmClick("103", StatReporter.replaceLastSegment(this.mCurrentSpm, "card.biumoji"), null, null);
            }
        }
    }

    public void dissmissLayout() {
        if (this.isShowLayout) {
            this.isShowLayout = false;
            setVisibility(View.GONE);
            if (this.mEmojiWidgetListener != null) {
                this.mEmojiWidgetListener.onDissmiss();
            }
        }
    }

    public boolean isShowLayout() {
        return this.isShowLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch more than 15dp above the emoji bar's top closes the panel. For example, with the
        // bar's top at 300px and 15dp equal to 45px, y=250 dismisses while y=260 goes to the
        // default handling. Returning true either way consumes the gesture.
        if (((int) event.getY()) < this.mEmojiLayout.getTop() - DisplayUtil.dpToPx(15.0f)) {
            dissmissLayout();
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an emoji id are sent. The tip view carries no such tag, so it
        // falls through to the dismiss branch.
        if (v.getTag(R.id.tag_data) != null) {
            if (this.mSendEmojiCallback != null) {
                this.mSendEmojiCallback.onSend((ImageView) v);
            }
        } else if (v == this.mTipTextView) {
            dissmissLayout();
        }
    }

    /**
     * Draws its own rounded background before its children, so the icons appear on top of the pill
     * shape.
     */
    private class EmojiLayout extends LinearLayout {
        private RectF mGgRoundRect;
        private boolean mIsNeedStroke;
        private Paint mPaint;
        private int mStrokeWidth = 2;
        private Paint mStrokePaint;

        public EmojiLayout(Context context, boolean isNeedStroke) {
            super(context);
            this.mIsNeedStroke = isNeedStroke;
            if (this.mIsNeedStroke) {
                this.mStrokePaint = new Paint(1);
                this.mStrokePaint.setStyle(Paint.Style.STROKE);
                this.mStrokePaint.setStrokeWidth((float) this.mStrokeWidth);
                this.mStrokePaint.setColor(Color.parseColor("#e2e2e2"));
            }
            this.mPaint = new Paint(1);
            this.mPaint.setStyle(Paint.Style.FILL);
            this.mPaint.setColor(getResources().getColor(R.color.default_home_theme));
            setOrientation(HORIZONTAL);
            for (String emojiId : SendEmojiWidget.EMOJI_IDS) {
                addView(createEmojiImageView(context, emojiId));
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Cached here because dispatchDraw needs the full bounds on every frame.
            this.mGgRoundRect = new RectF(0.0f, 0.0f, (float) w, (float) h);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int radius = getHeight() / 2;
            if (!this.mIsNeedStroke || this.mStrokePaint == null) {
                canvas.drawRoundRect(this.mGgRoundRect, (float) radius, (float) radius, this.mPaint);
            } else {
                // inset the stroke by half its width so it is drawn fully inside the bounds
                int halfStroke = this.mStrokeWidth / 2;
                // With a stroke width of 2, halfStroke is 1, so a 300 by 144 bar gets its outline
                // from 1,1 to 299,143.
                RectF strokeRoundRect = new RectF(this.mGgRoundRect.left + ((float) halfStroke), this.mGgRoundRect.top + ((float) halfStroke), this.mGgRoundRect.right - ((float) halfStroke), this.mGgRoundRect.bottom - ((float) halfStroke));
                canvas.drawRoundRect(this.mGgRoundRect, (float) radius, (float) radius, this.mPaint);
                canvas.drawRoundRect(strokeRoundRect, (float) radius, (float) radius, this.mStrokePaint);
            }
            super.dispatchDraw(canvas);
        }

        private ImageView createEmojiImageView(Context context, String emojiId) {
            ImageView emojiImageView = new EmojiImageView(context);
            emojiImageView.setTag(R.id.tag_data, emojiId);
            emojiImageView.setImageResource(DanmakuItem.getEmojiResId(emojiId));
            // Zero width with weight 1 and height -1 (match parent) splits the bar's width equally
            // among the six icons.
            emojiImageView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
            return emojiImageView;
        }
    }

    /**
     * Sends its emoji on release and also repeatedly while held, using a java.util.Timer whose
     * task fires on the timer's own thread.
     */
    private class EmojiImageView extends ImageView {
        private static final int LONG_PRESS_START_SEND_DELAY = 200;
        private static final int LONG_PRESS_START_SEND_PERIOD = 160;
        private Timer mSendTimer;
        private TimerTask mSendTimerTask;

        public EmojiImageView(Context context) {
            super(context);
        }

        private void initTimer() {
            this.mSendTimer = new Timer();
            this.mSendTimerTask = new TimerTask() {
                @Override
                public final void run() {
                    // The send is posted through ThreadUtil rather than called directly on the
                    // timer thread.
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (mSendEmojiCallback != null) {
                                mSendEmojiCallback.onSend(EmojiImageView.this);
                            }
                        }
                    });
                }
            };
        }

        private void stopTimer() {
            if (this.mSendTimer != null) {
                this.mSendTimer.cancel();
                // A cancelled Timer cannot be scheduled again, and neither can a TimerTask that
                // has already been scheduled. Both are therefore dropped, and initTimer builds
                // fresh ones on the next press.
                this.mSendTimer = null;
                this.mSendTimerTask = null;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Holding sends at 200ms and then every 160ms, so a 520ms press sends at 200, 360
                // and 520ms.
                case MotionEvent.ACTION_DOWN:
                    if (this.mSendTimer == null) {
                        initTimer();
                    }
                    this.mSendTimer.schedule(this.mSendTimerTask, 200, 160);
                    break;
                case MotionEvent.ACTION_UP:
                    // Running the task directly adds one more send on release. A quick tap still
                    // sends one emoji, and a 520ms hold sends four.
                    this.mSendTimerTask.run();
                    stopTimer();
                    dissmissLayout();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture stops the repeats without the extra send.
                    stopTimer();
                    dissmissLayout();
                    break;
            }
            return true;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Stops repeated sends once the icon leaves the window.
            stopTimer();
        }
    }
}
