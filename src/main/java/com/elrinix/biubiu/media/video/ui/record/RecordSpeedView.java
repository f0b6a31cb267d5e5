/*
 * A row of radio buttons, inflated from a layout into this LinearLayout, that selects a recording
 * speed multiplier from 0.2 to 4.0, read through getSpeed. Standard speed is selected at creation
 * and the value starts at 1.0. The view stays hidden unless the camera speed setting in
 * VideoConfig is enabled.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.config.VideoConfig;

/**
 * 录制界面SpeedView
 */

public class RecordSpeedView extends LinearLayout {

    private static final String TAG = "SpeedView";

    private RadioGroup mRadioGroup;
    /**
     * Multiplier of the checked button. It stays unchanged when the checked ID matches none of the
     * five buttons, such as -1 after the group is cleared.
     */
    private float mCurrentSpeed = 1.0f;

    public RecordSpeedView(Context context) {
        this(context, null, 0);
    }

    public RecordSpeedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordSpeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.lf_ugc_publish_record_speed, this, true);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroupSpeed);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.radioButtonVerySlow) { // 极慢
                    mCurrentSpeed = 0.2f;
                } else if (checkedId == R.id.radioButtonSlow) { // 慢
                    mCurrentSpeed = 0.5f;
                } else if (checkedId == R.id.radioButtonStandard) { // 标准
                    mCurrentSpeed = 1.0f;
                } else if (checkedId == R.id.radioButtonQuick) { // 快
                    mCurrentSpeed = 2.0f;
                } else if (checkedId == R.id.radioButtonVeryQuick) { // 极快
                    mCurrentSpeed = 4.0f;
                }
            }
        });
        // Selects standard in the UI. mCurrentSpeed already starts at 1.0, so the two agree
        // whether or not the listener fires for this call.
        mRadioGroup.check(R.id.radioButtonStandard);
    }

    public float getSpeed() {
        return mCurrentSpeed;
    }

    @Override
    public void setVisibility(int visibility) {
        // The config is read on every call, so a requested VISIBLE becomes GONE while the speed
        // feature is off.
        if (!VideoConfig.InstanceHolder.getInstance().isCameraSpeedEnabled()) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

}
