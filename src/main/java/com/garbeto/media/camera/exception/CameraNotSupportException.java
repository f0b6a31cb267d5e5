package com.garbeto.media.camera.exception;

/**
 * The opened camera rejected the preview parameters.
 */
public class CameraNotSupportException extends CameraErrorException {
}
