/*
 * Receives the average sampled preview brightness, which CameraRecorder reports as 0 to 255.
 */
package com.garbeto.media.facade.record;

public interface CameraBrightnessListener {
    void onBrightnessChange(int value);
}
