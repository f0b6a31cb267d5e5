package com.garbeto.media.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera list and parameter helpers.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * Every camera of the device, front cameras first, or back cameras first when backFirst is
     * set. Empty when there is none.
     */
    public static List<CameraDescriptor> getCameras(boolean backFirst) {
        List<CameraDescriptor> front = new ArrayList<>();
        List<CameraDescriptor> back = new ArrayList<>();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
            } catch (RuntimeException e) {
                continue;
            }
            CameraDescriptor descriptor = new CameraDescriptor(i, info.facing);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                back.add(descriptor);
            } else {
                front.add(descriptor);
            }
        }
        List<CameraDescriptor> cameras = new ArrayList<>();
        if (backFirst) {
            cameras.addAll(back);
            cameras.addAll(front);
        } else {
            cameras.addAll(front);
            cameras.addAll(back);
        }
        return cameras;
    }
}
