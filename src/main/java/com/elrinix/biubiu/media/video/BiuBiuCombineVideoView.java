/*
 * Wraps a BiuBiuVideoView with a centered play icon and a transparent full-size layer on top that
 * takes every tap and toggles playback. The icon's visibility follows the play state set through
 * this class: it is shown after setVideoPath and pause, and hidden after start.
 */
package com.elrinix.biubiu.media.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoView;

public class BiuBiuCombineVideoView extends FrameLayout {

    private ImageView mBtnPause;
    private BiuBiuVideoView mVideoView;

    public BiuBiuCombineVideoView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BiuBiuCombineVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BiuBiuCombineVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BiuBiuCombineVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {

        mVideoView = new BiuBiuVideoView(getContext());
        addView(mVideoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mBtnPause = new ImageView(getContext());
        LayoutParams pauseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pauseParams.gravity = Gravity.CENTER;
        mBtnPause.setImageResource(R.drawable.icon_player_play);
        addView(mBtnPause, pauseParams);

        // Added last, so it lies above the video and the icon and receives all clicks; a tap
        // pauses when playing and starts otherwise.
        View coverView = new View(getContext());
        addView(coverView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    /**
     * The listener is handed to the inner video view, which calls it when playback reaches the
     * end.
     */
    public void setCompleteListener(MediaPlayer.OnCompletionListener listener) {
        mVideoView.setOnCompletionListener(listener);
    }

    /**
     * 固定视频显示大小
     */
    public void fixVideoSize(int width, int height) {
        mVideoView.setFixedSize(width, height);
    }

    public void setVideoPath(String videoPath) {
        mVideoView.setVideoPath(videoPath);
        // Seeks to position 1 and shows the play icon, so a freshly loaded clip waits paused until
        // start or a tap.
        mVideoView.seekTo(1);
        mBtnPause.setVisibility(VISIBLE);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void start() {
        mVideoView.start();
        mBtnPause.setVisibility(GONE);
    }

    public void pause() {
        mVideoView.pause();
        mBtnPause.setVisibility(VISIBLE);
    }

    /**
     * Stops only the video view; the icon's visibility is left as it was.
     */
    public void stop() {
        mVideoView.stopPlayback();
    }
}
