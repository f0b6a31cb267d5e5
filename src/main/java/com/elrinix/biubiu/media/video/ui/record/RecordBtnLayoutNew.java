/*
 * A record button that toggles between recording and idle on each click, swapping its icon and
 * starting or stopping the flow animation it inherits. A Callback hears of each start and end and
 * can veto clicks. An optional Interceptor can report a pending countdown, and in that case a
 * click while idle does not start recording here. Before starting, free storage is checked and a
 * toast is shown if it is short.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.utils.FastClickGuard;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;

/**
 * 录制界面录制按钮布局
 */

public class RecordBtnLayoutNew extends WaterFlowImageView implements View.OnClickListener {

    private static final String TAG = "RecordLayout";

    private Context mContext;
    /**
     * Told before the state changes in startRecord and endRecord; may be null.
     */
    private Callback mCallback = null;
    private Interceptor mInterceptor;

    /**
     * Set by startRecord and cleared by endRecord and reset; onClick uses it to choose between
     * ending and starting.
     */
    private boolean isRecording;


    public RecordBtnLayoutNew(@NonNull Context context) {
        this(context, null);
    }

    public RecordBtnLayoutNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordBtnLayoutNew(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        setOnClickListener(this);
        // Without this, a view flagged as not drawing skips onDraw.
        setWillNotDraw(false);
    }

    public void startRecord() {
        if (mCallback != null) {
            mCallback.onStartRecord();
        }
        isRecording = true;
        setImageResource(R.drawable.lf_biu_video_record_pause_drawable);
        startFlowAnimation();
    }


    public void endRecord() {
        if (mCallback != null) {
            mCallback.onEndRecord();
        }
        isRecording = false;
        setImageResource(R.drawable.lf_biu_video_record_start_drawable);
        stopFlowAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // A callback veto drops the click before the fast-click guard is consulted.
        if (mCallback != null && mCallback.preventRecord()) {
            return;
        }
        if (FastClickGuard.isFastClick()) {
            return;
        }
        if (isRecording) {
            endRecord();
        } else {
            // With a countdown pending, this click does nothing.
            if (mInterceptor == null || !mInterceptor.hasCountDown()) {
                // 开始录制前检查空间
                if (!VideoFileUtils.hasEnoughStorage()) {
                    Toast.makeText(getContext(), R.string.video_show_tip_no_space,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                startRecord();
            }
        }
    }

    public RecordBtnLayoutNew setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    /**
     * Restores the idle icon and flag without calling the callback or stopping the flow animation.
     */
    public void reset() {
        isRecording = false;
        setImageResource(R.drawable.lf_biu_video_record_start_drawable);
    }

    public interface Callback {

        void onStartRecord();

        void onEndRecord();

        boolean preventRecord();
    }

    public interface Interceptor {

        boolean hasCountDown();
    }

}
