package com.garbeto.media.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.garbeto.media.camera.exception.CameraErrorException;
import com.garbeto.media.camera.exception.CameraHardwareException;
import com.garbeto.media.camera.exception.CameraNotSupportException;
import com.garbeto.media.codec.Logger;
import com.garbeto.media.facade.record.CameraConfiguration;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the SDK (android.hardware.Camera). Entry 0 of cameraList is the camera that is
 * opened; switchCamera moves it to the end. The preview goes to surfaceTexture.
 */
public final class CameraHolder {
    private static final String TAG = "CameraHolder";

    /**
     * INIT: no camera, OPENED: opened and configured, PREVIEW: frames are delivered.
     */
    public enum State {
        INIT, OPENED, PREVIEW
    }

    private static final CameraHolder sInstance = new CameraHolder();

    public Camera camera;
    public SurfaceTexture surfaceTexture;
    public volatile State state = State.INIT;
    /**
     * The opened camera, with its preview size; null while none is open.
     */
    public CameraDescriptor cameraDescriptor;
    public List<CameraDescriptor> cameraList;
    public CameraConfiguration configuration = CameraConfiguration.createDefault();
    public boolean openBackFirst;
    /**
     * Installed on the camera at each open.
     */
    public Camera.ErrorCallback errorCallback;
    private Camera.PreviewCallback previewCallback;
    /**
     * openBackFirst as it was when cameraList was built; a change rebuilds the list.
     */
    private boolean listBackFirst;

    private CameraHolder() {
    }

    public static CameraHolder getInstance() {
        return sInstance;
    }

    /**
     * Opens cameraList entry 0 and sets its preview size, frame rate, focus mode and exposure from
     * configuration. A camera that is already open is released first.
     */
    public synchronized Camera openCamera() throws CameraHardwareException, CameraNotSupportException, CameraErrorException {
        if (cameraList == null || cameraList.isEmpty() || listBackFirst != openBackFirst) {
            cameraList = CameraUtils.getCameras(openBackFirst);
            listBackFirst = openBackFirst;
        }
        if (cameraList.isEmpty()) {
            throw new CameraHardwareException();
        }
        if (camera != null) {
            releaseCamera();
        }
        CameraDescriptor descriptor = cameraList.get(0);
        try {
            camera = Camera.open(descriptor.id);
        } catch (RuntimeException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            camera = null;
        }
        if (camera == null) {
            throw new CameraHardwareException();
        }
        try {
            camera.setErrorCallback(errorCallback);
        } catch (RuntimeException e) {
            releaseCamera();
            throw new CameraErrorException();
        }
        try {
            applyParameters(descriptor);
        } catch (RuntimeException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            releaseCamera();
            throw new CameraNotSupportException();
        }
        cameraDescriptor = descriptor;
        state = State.OPENED;
        return camera;
    }

    private void applyParameters(CameraDescriptor descriptor) {
        Camera.Parameters parameters = camera.getParameters();
        // Preview sizes are listed landscape, so the configured size is compared long side first.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            int targetLong = Math.max(configuration.width, configuration.height);
            int targetShort = Math.min(configuration.width, configuration.height);
            Camera.Size best = null;
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                long diff = Math.abs((long) Math.max(size.width, size.height) - targetLong)
                        + Math.abs((long) Math.min(size.width, size.height) - targetShort);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
        }
        // The fps range whose upper end is closest to the configured frame rate.
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null && !ranges.isEmpty()) {
            int target = configuration.frameRate * 1000;
            int[] best = ranges.get(0);
            for (int[] range : ranges) {
                if (Math.abs(range[1] - target) < Math.abs(best[1] - target)) {
                    best = range;
                }
            }
            parameters.setPreviewFpsRange(best[0], best[1]);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (configuration.focusMode != CameraConfiguration.FocusMode.TOUCH
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        // The ratio maps onto the exposure range: 0.5 is the middle, 0 for a symmetric range.
        int minExposure = parameters.getMinExposureCompensation();
        int maxExposure = parameters.getMaxExposureCompensation();
        if (minExposure != 0 || maxExposure != 0) {
            parameters.setExposureCompensation(Math.round(minExposure
                    + (maxExposure - minExposure) * configuration.exposureCompensationRatio));
        }
        camera.setParameters(parameters);

        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (previewSize != null) {
            descriptor.width = previewSize.width;
            descriptor.height = previewSize.height;
        } else {
            descriptor.width = configuration.width;
            descriptor.height = configuration.height;
        }
        descriptor.touchFocusSupported = parameters.getMaxNumFocusAreas() > 0
                && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        descriptor.meteringSupported = parameters.getMaxNumMeteringAreas() > 0;
    }

    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void startPreview(SurfaceTexture texture) {
        surfaceTexture = texture;
        startPreview();
    }

    /**
     * Starts the preview into surfaceTexture. Does nothing without an open camera.
     */
    public synchronized void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            state = State.PREVIEW;
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && state == State.PREVIEW) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            state = State.OPENED;
        }
    }

    /**
     * Releases the camera. cameraList keeps its order, so a reopen takes the same camera.
     */
    public synchronized void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            try {
                camera.release();
            } catch (RuntimeException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            camera = null;
        }
        cameraDescriptor = null;
        state = State.INIT;
    }

    /**
     * Opens the next camera of cameraList in place of the current one, without starting its
     * preview. Returns false when there is only one camera, none is open, or the next one fails
     * to open.
     */
    public synchronized boolean switchCamera() {
        if (camera == null || cameraList == null || cameraList.size() < 2) {
            return false;
        }
        cameraList.add(cameraList.remove(0));
        releaseCamera();
        try {
            openCamera();
            return true;
        } catch (CameraErrorException e) {
            Logger.error(TAG, "switch camera fail");
            return false;
        }
    }

    /**
     * One zoom step in or out. Returns the new zoom as a ratio of the maximum, or 0 when the camera
     * cannot zoom.
     */
    public synchronized float zoom(boolean zoomIn) {
        if (camera == null || state != State.PREVIEW) {
            return 0;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported() || parameters.getMaxZoom() <= 0) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            int step = Math.max(1, maxZoom / 20);
            int zoom = parameters.getZoom() + (zoomIn ? step : -step);
            zoom = Math.max(0, Math.min(maxZoom, zoom));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return (float) zoom / maxZoom;
        } catch (RuntimeException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return 0;
        }
    }

    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera == null || state != State.PREVIEW) {
            return;
        }
        try {
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Maps a touch at (x, y) on a portrait view of width x height to a focus area in the back
     * camera's sensor space (-1000 to 1000, landscape, rotated 90 degrees from the view).
     */
    public static Rect calculateBackFocusArea(int x, int y, int width, int height) {
        int sensorX = toSensor(y, height);
        int sensorY = toSensor(width - x, width);
        return areaAround(sensorX, sensorY);
    }

    /**
     * As calculateBackFocusArea for the front camera, whose image is mirrored.
     */
    public static Rect calculateFrontFocusArea(int x, int y, int width, int height) {
        int sensorX = toSensor(y, height);
        int sensorY = toSensor(x, width);
        return areaAround(sensorX, sensorY);
    }

    private static int toSensor(int value, int size) {
        if (size <= 0) {
            return 0;
        }
        return (int) ((long) value * 2000 / size) - 1000;
    }

    /**
     * A 200 x 200 area centred on the point, kept inside the sensor space.
     */
    private static Rect areaAround(int centerX, int centerY) {
        int half = 100;
        int left = Math.max(-1000, Math.min(1000 - 2 * half, centerX - half));
        int top = Math.max(-1000, Math.min(1000 - 2 * half, centerY - half));
        return new Rect(left, top, left + 2 * half, top + 2 * half);
    }
}
