package com.garbeto.media.camera.exception;

/**
 * The device policy has disabled the camera.
 */
public class CameraDisabledException extends CameraErrorException {
}
