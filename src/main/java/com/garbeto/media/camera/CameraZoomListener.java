package com.garbeto.media.camera;

/**
 * Receives the zoom level after a pinch, as a ratio of the camera's maximum zoom (0 to 1).
 */
public interface CameraZoomListener {
    void onZoomProgress(float progress);
}
