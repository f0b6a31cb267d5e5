/*
 * Wraps the title edit text together with an icon and a background container inflated from a
 * layout, and passes title, hint, ratio, keyword and gravity calls on to the edit text. initView
 * turns auto-fit on, so sizing follows the edit text's onMeasure path. The background container is
 * sized to a third of the screen width. The background setters print failures and carry on instead
 * of throwing.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.common.util.device.DisplayUtil;

public class BiuBiuVideoTitleEditWidget extends LinearLayout {
    private BiuBiuVideoTitleEditText mTvTitle;
    private ImageView mTitleIcon;
    private RelativeLayout mSpace;

    public BiuBiuVideoTitleEditWidget(Context context) {
        super(context);
        initView(context);
    }

    public BiuBiuVideoTitleEditWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BiuBiuVideoTitleEditWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BiuBiuVideoTitleEditWidget(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.biubiu_video_title_edit_layout, this, true);
        mTvTitle = (BiuBiuVideoTitleEditText) findViewById(R.id.biu_video_title);
        mTitleIcon = (ImageView) findViewById(R.id.title_icon);
        // Auto-fit on means no resize watcher is added; sizing and trimming happen during
        // measurement.
        mTvTitle.setAutoFitTextSize(true);
        // Goes through setHintString so an empty title is measured against this hint.
        mTvTitle.setHintString(getResources().getString(R.string.lf_video_title_edit_hint));

        // Example: a screen 1080 px wide gives a 360 px tall background area.
        int spaceHeight = DisplayUtil.getScreenWidth()/3;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight);
        mSpace = (RelativeLayout) findViewById(R.id.space);
        mSpace.setLayoutParams(lp);
        setTitleIcon(GONE);
    }

    /**
     * Calls the plain EditText setHint, so the stored hint that an empty title measures against
     * and falls back to is not replaced.
     */
    public void setHint(CharSequence hint){
        mTvTitle.setHint(hint);
    }

    public void setRatio(float ratio){
        mTvTitle.setRatio(ratio);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        mTvTitle.setOnClickListener(l);
    }

    public void setTitle(String title){
        mTvTitle.setTextString(title);
    }

    /**
     * Returns the current text, including the user's edits, rather than the last string passed to
     * setTitle.
     */
    public String getTitle(){
        return mTvTitle.getText() != null ? mTvTitle.getText().toString() : null;
    }

    public View getTitleView(){
        return mTvTitle;
    }

    /**
     * Scales only the title and icon; the background area keeps its size.
     */
    public void setScale(float scale){
        mTvTitle.setScaleX(scale);
        mTvTitle.setScaleY(scale);
        mTitleIcon.setScaleX(scale);
        mTitleIcon.setScaleY(scale);
    }

    public void setTitleIcon(int visibility){
        mTitleIcon.setVisibility(visibility);
    }

    /**
     * The argument is used as a drawable resource id, and 0 leaves the background unchanged.
     */
    public void setTitleBackgroundColor(int color){
        try {
            if (color != 0) {
                Drawable dr = getResources().getDrawable(color);
                mSpace.setBackground(dr);
                mSpace.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a color value directly rather than a resource id.
     */
    public void setCustomBackgroundColor(int color){
        try {
            mSpace.setBackgroundColor(color);
            mSpace.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleBackgroundDrawable(int drawable){
        try {
            Drawable dr = getResources().getDrawable(drawable);
            mSpace.setBackground(dr);
            mSpace.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getBgView(){
        return mSpace;
    }

    public void setKeywordEffect(boolean isEnable){
        mTvTitle.setKeywordEffect(isEnable);
    }

    public boolean getKeywordEffect(){
        return mTvTitle.getKeywordEffect();
    }

    public void updateTextGravity(){
        mTvTitle.updateTextGravity();
    }

    public void setTextGravity(int gravity){
        mTvTitle.setTextGravity(gravity);
    }
}
