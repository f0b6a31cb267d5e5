/*
 * A horizontal, centred row holding a circular progress bar and, when a text is given, a grey
 * label after it. Every constructor leads into initView. When an AttributeSet is present, initView
 * reads the bar size and the text from XML attributes; otherwise it falls back to 36dp for both
 * sides and no label. A view built in code therefore shows only the spinner.
 */
package com.elrinix.biubiu.framework.arch.status;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.dialog.CircleProgressBar;
import com.elrinix.common.util.device.DisplayUtil;

/**
 * 默认的loading界面
 */
public class RocketLoadingView extends LinearLayout {

    private CircleProgressBar mProgressBar;

    public RocketLoadingView(Context context) {
        super(context);
        initView(null, 0);
    }

    public RocketLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public RocketLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RocketLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs, defStyleAttr);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // Despite their names, textsize and tintColor hold the progress bar's width and height in
        // pixels.
        int textsize = 0;
        int tintColor = 0;

        String text = null;
        if (attrs != null) {
            // Attributes are resolved with defStyle as the default style attribute; recycle must
            // follow so the TypedArray is released.
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.RocketLoadingView, defStyle, 0);
            // 索引1为进度条宽度，索引0为高度，索引2为文字
            textsize = a.getDimensionPixelSize(1, DisplayUtil.dpToPx(36.0F));
            // Both values use getDimensionPixelSize, so each attribute takes a dimension and falls
            // back to 36dp converted by DisplayUtil.dpToPx.
            tintColor = a.getDimensionPixelSize(0, DisplayUtil.dpToPx(36.0F));
            text = a.getString(2);
            a.recycle();

        } else {
            textsize = DisplayUtil.dpToPx(36.0F);
            tintColor = DisplayUtil.dpToPx(36.0F);

        }
        mProgressBar = new CircleProgressBar(getContext());
        // The first argument sets the bar's width and the second its height.
        LayoutParams params = new LayoutParams(textsize, tintColor);
        addView(mProgressBar, params);

        // TextUtils.isEmpty covers both null and "", so no label is added when the text attribute
        // is absent or there are no attributes.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(getContext().getResources().getColor(R.color.default_gray50));
            // The label size is fixed at 20dp whatever the attributes say.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView.setText(text);
            LayoutParams textParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The negative right margin shrinks the row's measured width by 10dp, which moves the
            // centred group; the 6dp left margin spaces the label from the bar.
            textParams.rightMargin = -DisplayUtil.dpToPx(10.0F);
            textParams.leftMargin = DisplayUtil.dpToPx(6.0F);
            addView(textView, textParams);
        }
    }
}
