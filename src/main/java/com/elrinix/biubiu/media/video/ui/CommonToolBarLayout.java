/*
 * Builds a toolbar from an inflated layout with a back icon, a centered title and a clickable
 * right area, styled from XML attributes with built-in fallbacks. The constructor converts the
 * default sizes from dp to pixels and lets the attributes override colors, sizes, texts and
 * visibility. It then applies these values and routes clicks on the back icon and the right area
 * to one listener. Later setters restyle the title and right text, taking a color resource id and
 * a size in dp.
 */
package com.elrinix.biubiu.media.video.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;

public class CommonToolBarLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Receives both click callbacks; while it is null, clicks on the back icon and right area do
     * nothing.
     */
    private LeftRightListener leftRightListener;

    TextView mTextViewTitle;
    TextView mTextViewRight;
    LinearLayout mRightLayout;
    ImageView mImageViewBack;

    /**
     * Fallbacks used when the XML omits an attribute; the two sizes are in dp here and are turned
     * into pixels in the constructor.
     */
    private int mCenterTextColor = 0xff424448;
    private int mCenterTextSize = 18;
    private int mRightTextColor = 0xffffa000;
    private int mRightTextSize = 14;

    private String mCenterText;
    private String mRightText;

    public CommonToolBarLayout(Context context) {
        this(context, null);
    }

    public CommonToolBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the layout from getLayout to this view, so a subclass overriding getLayout must
        // provide the same view ids, since the views found below are used without null checks.
        View rootView = LayoutInflater.from(context).inflate(getLayout(), this , true);

        // view
        mTextViewTitle = (TextView) findViewById(R.id.id_tv_title);
        mTextViewRight = (TextView) findViewById(R.id.id_tv_right);
        mRightLayout = (LinearLayout) rootView.findViewById(R.id.id_right_layout);
        mImageViewBack = (ImageView) findViewById(R.id.id_iv_back);

        // State
        boolean isLeftHide;
        boolean isRightHide;

        // data
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the dp defaults to pixels before they serve as fallbacks, because
        // getDimensionPixelSize returns pixels; for example 18dp at density 2.0 becomes 36px.
        mCenterTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mCenterTextSize, dm);
        mRightTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mRightTextSize, dm);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LF_commonToolBar, defStyleAttr, 0);
        mCenterTextColor = a.getColor(R.styleable.LF_commonToolBar_centerTextColor, mCenterTextColor);
        mRightTextColor = a.getColor(R.styleable.LF_commonToolBar_rightTextColor, mRightTextColor);

        mCenterTextSize = a.getDimensionPixelSize(R.styleable.LF_commonToolBar_centerTextSize,
                mCenterTextSize);
        mRightTextSize = a.getDimensionPixelSize(R.styleable.LF_commonToolBar_rightTextSize,
                mRightTextSize);
        // An absent or empty text attribute becomes an empty string, so setText always receives
        // non-null text.
        mCenterText = a.getString(R.styleable.LF_commonToolBar_centerText);
        if(TextUtils.isEmpty(mCenterText)){
            mCenterText = "";
        }
        mRightText = a.getString(R.styleable.LF_commonToolBar_rightText);
        if(TextUtils.isEmpty(mRightText)){
            mRightText = "";
        }

        isLeftHide = a.getBoolean(R.styleable.LF_commonToolBar_leftHide, false);
        isRightHide = a.getBoolean(R.styleable.LF_commonToolBar_rightHide, false);
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        a.recycle();

        // View
        mImageViewBack.setVisibility(isLeftHide? GONE: VISIBLE);
        mRightLayout.setVisibility(isRightHide? GONE: VISIBLE);
        // The sizes are already pixels here, so setCenterRightText applies them in pixel units.
        setCenterRightText(mTextViewTitle, mCenterTextSize, mCenterTextColor, mCenterText);
        setCenterRightText(mTextViewRight, mRightTextSize, mRightTextColor, mRightText);

        mImageViewBack.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);


    }


    protected int getLayout() {
        return R.layout.lf_common_toobar_layout;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the back icon goes to leftClick and the right area to rightClick.
        if (v.getId() == R.id.id_iv_back) {
            if (leftRightListener != null) {
                leftRightListener.leftClick(v);
            }
        } else if (v.getId() == R.id.id_right_layout) {
            if (leftRightListener != null) {
                leftRightListener.rightClick(v);
            }
        }
    }

    private void setCenterRightText(TextView textView, int size, int color,String content) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTextColor(color);
        textView.setText(content);
    }

    /**
     * Takes textColor as a color resource id, resolved here, and textSize in dp, unlike the pixel
     * sizes used by the constructor.
     */
    public void setCenterTitle(int textSize,int textColor, String title) {
        int titleTextColor = getResources().getColor(textColor);
        mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        mTextViewTitle.setTextColor(titleTextColor);
        mTextViewTitle.setText(title);
    }

    /**
     * Same units as setCenterTitle: a color resource id and a size in dp.
     */
    public void setRightText(int textSize, int textColor, String rightText) {
        int rightTextColor = getResources().getColor(textColor);
        mTextViewRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        mTextViewRight.setTextColor(rightTextColor);
        mTextViewRight.setText(rightText);
    }

    public void setRightLayoutEnable(boolean enable){
        mRightLayout.setEnabled(enable);
    }

    public LinearLayout getRightLayout() {
        return mRightLayout;
    }

    public void setRightLayoutVisibility(int visibility) {
        mRightLayout.setVisibility(visibility);
    }

    public void setLeftLayoutVisibility(int visibility) {
        mImageViewBack.setVisibility(visibility);
    }

    public interface LeftRightListener {
        public void rightClick(View v);

        public void leftClick(View v);
    }

    public void setLeftRightListener(LeftRightListener listener) {
        this.leftRightListener = listener;
    }


    public interface CenterTextClickListener {
        void click(View v);
    }
}
