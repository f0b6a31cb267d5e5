/*
 * Focus ring image that the caller moves to a touch point. Each move centers the view on that
 * point, turns the center into a camera area and writes it into the parameters of the shared
 * CameraHolder's camera: setPosition writes a metering area and a focus area, setMeterPosition a
 * metering area only. Parameters are written only while the holder reports PREVIEW and has a
 * camera. animateWorking plays a short pop, hold and fade of the ring, and resetUI undoes the
 * scale and alpha that the animation leaves behind; every positioning call runs resetUI first.
 */
package com.garbeto.media.camera.focus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.garbeto.media.R;
import com.garbeto.media.camera.CameraDescriptor;
import com.garbeto.media.camera.CameraHolder;
import com.garbeto.media.codec.Logger;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FocusPieView extends ImageView implements Animator.AnimatorListener {

    /**
     * Cleared in onAnimationEnd; no other shown code writes it.
     */
    boolean mFocusing = false;

    public FocusPieView(Context context) {
        super(context);
    }

    public FocusPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ring starts with the success drawable once it is inflated.
        setFocusImage(true);
    }

    /**
     * true shows the success ring, false the fail ring; only the drawable changes, never the
     * position or visibility.
     */
    public void setFocusImage(boolean success) {
        if (success)
            setImageResource(R.drawable.lf_camera_focus_ring_success);
        else
            setImageResource(R.drawable.lf_camera_focus_ring_fail);
    }


    public void setPosition(float x, float y) {
        resetUI();
        // Offsets by half the view size so the ring's center lands on the touch. For example, an
        // 80 px wide ring touched at x = 300 gets setX(260).
        setX(x - getWidth() / 2.f);
        setY(y - getHeight() / 2.f);
        applyFocusPoint();
    }

    public void setMeterPosition(float x, float y) {
        resetUI();
        setX(x - getWidth() / 2.f);
        setY(y - getHeight() / 2.f);
        applyMeterPoint();
    }

    /**
     * Centers the ring in its parent; it does nothing if the view is not attached.
     */
    public void resetPosition() {
        resetUI();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // The int division rounds down, so a parent 1081 px wide gives a center of 540.
            setPosition(parent.getWidth() / 2, parent.getHeight() / 2);
        }
    }

    public void resetMeterPosition() {
        resetUI();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            setMeterPosition(parent.getWidth() / 2, parent.getHeight() / 2);
        }
    }

    /**
     * Needs an attached parent, because the parent's width and height are the coordinate space
     * passed to the area calculation.
     */
    private void applyFocusPoint() {
        ViewGroup parent = (ViewGroup) getParent();
        // Recovers the center from the view's position: with setX(260) and width 80, x = 260 + 40
        // = 300, the original touch.
        int x = (int) getX() + getWidth() / 2;
        int y = (int) getY() + getHeight() / 2;
        StringBuilder sb = new StringBuilder();
        sb.append("touch x , y ").append(x).append(" ").append(y).append(" view h w ")
                .append(parent.getHeight()).append(" ").append(parent.getWidth());
        CameraHolder holder = CameraHolder.getInstance();
        int height = parent.getHeight();
        int width = parent.getWidth();
        if (holder.state == CameraHolder.State.PREVIEW && holder.camera != null) {
            try {
                Camera.Parameters parameters = holder.camera.getParameters();
                List<Camera.Area> meteringAreas = new ArrayList<>();
                // Which mapping applies depends on the facing of the first descriptor in
                // cameraList.
                CameraDescriptor descriptor = holder.cameraList.get(0);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(descriptor.id, info);
                Rect rect;
                // back and front cameras map the touch point differently
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    rect = new Rect(CameraHolder.calculateBackFocusArea(x, y, width, height));
                } else {
                    rect = new Rect(CameraHolder.calculateFrontFocusArea(x, y, width, height));
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    new StringBuilder("setFocusPoint rect").append(rect.toString());
                    // 1000 is the largest weight Camera.Area accepts, so this single area gets
                    // full weight.
                    meteringAreas.add(new Camera.Area(rect, 1000));
                    parameters.setMeteringAreas(meteringAreas);
                    holder.camera.setParameters(parameters);
                } else {
                    Log.i("CameraHolder", "metering areas not supported");
                }
                // The same parameters object still holds the metering area set above, so this
                // second setParameters applies both. Switching to FOCUS_MODE_AUTO lets a later
                // autoFocus call use the focus area.
                if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(rect, 1000));
                    parameters.setFocusAreas(focusAreas);
                    holder.camera.setParameters(parameters);
                } else {
                    Logger.log("CameraHolder", "Not support Touch focus mode");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same mapping as applyFocusPoint, but it builds the area only when metering areas are
     * supported and sets no focus areas; it still switches the focus mode to auto.
     */
    private void applyMeterPoint() {
        ViewGroup parent = (ViewGroup) getParent();
        int x = (int) getX() + getWidth() / 2;
        int y = (int) getY() + getHeight() / 2;
        StringBuilder sb = new StringBuilder();
        sb.append("touch x , y ").append(x).append(" ").append(y).append(" view h w ")
                .append(parent.getHeight()).append(" ").append(parent.getWidth());
        CameraHolder holder = CameraHolder.getInstance();
        int height = parent.getHeight();
        int width = parent.getWidth();
        if (holder.state == CameraHolder.State.PREVIEW && holder.camera != null) {
            try {
                Camera.Parameters parameters = holder.camera.getParameters();
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    CameraDescriptor descriptor = holder.cameraList.get(0);
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(descriptor.id, info);
                    Rect rect;
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        rect = new Rect(CameraHolder.calculateBackFocusArea(x, y, width, height));
                    } else {
                        rect = new Rect(CameraHolder.calculateFrontFocusArea(x, y, width, height));
                    }
                    new StringBuilder("setMeterPoint rect").append(rect.toString());
                    meteringAreas.add(new Camera.Area(rect, 1000));
                    parameters.setMeteringAreas(meteringAreas);
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    holder.camera.setParameters(parameters);
                } else {
                    Log.i("CameraHolder", "metering areas not supported");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timeline: scale drops from 1.1 to 1 over 50 ms, alpha holds at 1 for 300 ms, then fades to 0
     * over 400 ms, about 750 ms in all. The ring is left transparent until resetUI runs.
     */
    public void animateWorking(long duration) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1.1f, 1.f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1.1f, 1.f);
        ObjectAnimator holdAnim = ObjectAnimator.ofFloat(this, "alpha", 1, 1);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(this, "alpha", 1, 0);

        scaleXAnim.setDuration(50);
        scaleYAnim.setDuration(50);
        scaleXAnim.setInterpolator(new AccelerateInterpolator());
        scaleYAnim.setInterpolator(new AccelerateInterpolator());

        holdAnim.setDuration(300);
        fadeAnim.setDuration(400);
        fadeAnim.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnim).with(scaleYAnim);
        // Both scale animators share the 50 ms duration, so chaining after either one starts the
        // hold when the pop ends.
        set.play(holdAnim).after(scaleYAnim);
        set.play(fadeAnim).after(holdAnim);

        set.start();
    }


    /**
     * Restores full size and opacity, so a ring left faded by the last animation shows again at
     * its next position.
     */
    public void resetUI() {
        setScaleX(1.f);
        setScaleY(1.f);
        setAlpha(1.f);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Runs only for animators that have this view registered as their listener.
        setVisibility(View.INVISIBLE);
        mFocusing = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
