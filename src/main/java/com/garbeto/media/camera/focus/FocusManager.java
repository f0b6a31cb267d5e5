/*
 * Links one autofocus request to an optional listener. startFocus asks the shared CameraHolder to
 * autofocus, with this object as the callback, and then reports onFocusStart. When the camera
 * answers, onAutoFocus passes its success flag to onFocusReturns. Set the listener before calling
 * startFocus, or the start event is lost.
 */
package com.garbeto.media.camera.focus;

import android.hardware.Camera;

import com.garbeto.media.camera.CameraHolder;

public final class FocusManager implements Camera.AutoFocusCallback {

    public interface FocusListener {

        /**
         * 相机开始自动聚焦
         */
        void onFocusStart();

        /**
         * 相机聚焦完成
         *
         * @param success 是否聚焦成功
         */
        void onFocusReturns(boolean success);
    }

    public FocusListener listener;

    public FocusManager() {
    }

    public final void startFocus() {
        CameraHolder.getInstance().autoFocus(this);
        if (listener != null) {
            listener.onFocusStart();
        }
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (listener != null) {
            listener.onFocusReturns(success);
        }
    }
}
