/*
 * Turns horizontal flings into previous or next callbacks on a GestureEventListener, but only
 * while its isSwitchOn returns true. Distances come from the raw screen coordinates of the fling's
 * down and up events; velocity is not checked and is only passed on to the superclass.
 */
package com.elrinix.biubiu.media.video.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 用户滑动动作出发下一页的事件监听
 */

public final class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * 接口回调
     */
    private GestureEventListener gestureListener;

    /**
     * 滑动多少距离才触发视频的动作
     */
    private int swipeThreshold = 100;

    /**
     * 手势事件监听器接口
     */
    public interface GestureEventListener {

        /**
         * 开关
         *
         * @return 是否打开
         */
        boolean isSwitchOn();

        /**
         * 上一个视频
         */
        void onPre();

        /**
         * 下一个视频
         */
        void onNext();
    }

    public GestureDetectorListener(GestureEventListener gestureEventListener) {
        this.gestureListener = gestureEventListener;
    }

    /**
     * 左滑触发下一个，右滑触发上一个
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (gestureListener != null && gestureListener.isSwitchOn()) {
            // 限制Y轴上滑动幅度，防止上下滚动的时候 左右滑动异常
            if (Math.abs(e1.getRawY() - e2.getRawY()) > 300) {
                // A fling that drifts more than 300 px vertically returns false at once and never
                // reaches the superclass.
                return false;
            }
            // This is positive when the finger moved left: start x 500 and end x 350 give 150 >
            // 100, so onNext runs. Moves of 100 px or less fall through to the superclass.
            if (e1.getRawX() - e2.getRawX() > swipeThreshold) {
                gestureListener.onNext();
                return true;
            } else if (e2.getRawX() - e1.getRawX() > swipeThreshold) {
                gestureListener.onPre();
                return true;
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
