package com.garbeto.media.camera.exception;

/**
 * The camera could not be opened, for example because another app holds it.
 */
public class CameraHardwareException extends CameraErrorException {
}
