/*
 * A back button for a title bar: an icon followed by a single-line title, both styled from
 * resource ids kept in fields. The constructor builds the child views first and then applies color
 * and drawable, and onThemeChange repeats that second step. Touches give pressed feedback by
 * lowering the icon alpha and the text alpha. setEnabled, which enterEditState and outEditState
 * drive, applies its own dimmed look. Both looks take the same base color and replace its alpha
 * byte.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.woodpecker.ResourceIds;

public class BackActionButton extends LinearLayout {
    /**
     * Image alpha on the 0–255 scale: opaque at rest, 128 (about half) while pressed, 90 (about a
     * third) when disabled.
     */
    private final static int DEFAULT_ALPHA = 255;
    private final static int PR_ALPHA = 128;
    private final static int DISABLED_ALPHA = 90;

    private ImageView mImageView;
    private TextView mTitleTextView;
    /**
     * Resource ids rather than resolved values; each update reads them again from Resources, so a
     * theme change picks up the current values.
     */
    private int mTextColorId;
    private int mImageDrawableId;

    private int mIconHorizontalMargin;
    private int mIconSize;

    public BackActionButton(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // initComponent must run first, because initResource uses both child views it creates.
        initComponent();
        initResource();
    }

    private void initComponent() {
        Resources resources = getContext().getResources();
        mTextColorId = ResourceIds.ColorRes.defaultwindow_title_text_color;
        mImageDrawableId = ResourceIds.DrawableRes.pecker_title_back;

        mImageView = new ImageView(getContext());
        mIconSize = (int) resources.getDimension(ResourceIds.Dimen.title_bar_icon_size);
        mIconHorizontalMargin = (int) resources
                .getDimension(ResourceIds.Dimen.titlebar_action_item_padding);
        // The icon is a square of mIconSize pixels with equal left and right margins; setIconSize
        // and setIconHorizontalMargin later edit this same params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIconSize, mIconSize);
        params.setMargins(mIconHorizontalMargin, 0, mIconHorizontalMargin, 0);
        mImageView.setLayoutParams(params);

        mTitleTextView = new TextView(getContext());
        mTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // getDimension already returns pixels, so PX units keep the size from being scaled again
        // as sp.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(ResourceIds.Dimen.defaultwindow_title_text_size));
        int textPaddingRight = (int) resources
                .getDimension(ResourceIds.Dimen.titlebar_title_text_padding);
        mTitleTextView.setPadding(0, 0, textPaddingRight, 0);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setSingleLine();
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

        addView(mImageView);
        addView(mTitleTextView);
    }

    public void setTitleText(String text) {
        mTitleTextView.setText(text);
    }

    public void setIconSize(int size) {
        mIconSize = size;
        if (mImageView != null) {
            // The cast holds because initComponent gave the image LinearLayout params; the
            // existing object is changed in place.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();
            layoutParams.width = mIconSize;
            layoutParams.height = mIconSize;
        }
    }

    public void setIconHorizontalMargin(int margin) {
        mIconHorizontalMargin = margin;
        if (mImageView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();
            layoutParams.leftMargin = mIconHorizontalMargin;
            layoutParams.rightMargin = mIconHorizontalMargin;
        }
    }

    private void initResource() {
        updateTextColor();
        updateImageDrawable();
    }

    public void setTextColorName(int textColorId) {
        mTextColorId = textColorId;
        updateTextColor();
    }

    public void setImageDrawableName(int imageDrawableId) {
        mImageDrawableId = imageDrawableId;
        updateImageDrawable();
    }

    private void updateTextColor() {
        mTitleTextView.setTextColor(getTextColor());
    }

    private void updateImageDrawable() {
        mImageView.setImageDrawable(getContext().getResources().getDrawable(
                mImageDrawableId));
    }

    public void enterEditState() {
        // setEnabled(false) already dims icon and text; the children are disabled too so they
        // carry a disabled state of their own.
        setEnabled(false);
        mImageView.setEnabled(false);
        mTitleTextView.setEnabled(false);
    }

    public void outEditState() {
        setEnabled(true);
        mImageView.setEnabled(true);
        mTitleTextView.setEnabled(true);
    }

    public void onThemeChange() {
        initResource();
    }

    public TextView getTextView() {
        return mTitleTextView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super keeps normal click handling, so a click listener set on this button still fires;
        // returning true keeps the rest of the gesture coming here.
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeBackgroundDrawableState(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The normal look is restored through the UI message queue rather than inline,
                    // so it happens after the current event has been processed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            changeBackgroundDrawableState(false);
                        }
                    });
                    break;
            }
        }
        return true;
    }

    private void changeBackgroundDrawableState(boolean isPressed) {
        if (mImageView != null) {
            if (isPressed){
                mImageView.setAlpha(PR_ALPHA);
            } else {
                mImageView.setAlpha(DEFAULT_ALPHA);
            }
        }
        if (mTitleTextView != null) {
            if (isPressed) {
                mTitleTextView.setTextColor(getTextPressedColor());
            } else {
                mTitleTextView.setTextColor(getTextColor());
            }
        }
    }

    private int getTextColor() {
        return getContext().getResources().getColor(mTextColorId);
    }

    private int getTextPressedColor(){
        // Keeps the RGB bits and replaces the alpha byte with 0x80; & binds before |. Example:
        // 0xFF333333 becomes 0x80333333, half opaque.
        return getTextColor() & 0x00ffffff | 0x80000000;
    }

    private int getTextDisableColor() {
        // The same alpha swap with 0x2f (47 of 255), so a disabled title is fainter than a pressed
        // one.
        return getTextColor() & 0x00ffffff | 0x2f000000;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // The null checks let this override run even when the child views do not exist yet.
        super.setEnabled(isEnabled);
        if (mImageView != null) {
            if (isEnabled) {
                mImageView.setAlpha(DEFAULT_ALPHA);
            } else {
                mImageView.setAlpha(DISABLED_ALPHA);
            }
        }
        if (mTitleTextView != null) {
            if (isEnabled) {
                mTitleTextView.setTextColor(getTextColor());
            } else {
                mTitleTextView.setTextColor(getTextDisableColor());
            }
        }
    }
}
