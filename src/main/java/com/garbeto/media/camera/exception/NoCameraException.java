package com.garbeto.media.camera.exception;

/**
 * The device reports no camera.
 */
public class NoCameraException extends CameraErrorException {
}
