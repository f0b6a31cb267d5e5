/*
 * Checked exception with no fields, constructors or members beyond those it inherits from
 * Exception.
 */
package com.garbeto.media.camera.exception;

public class CameraErrorException extends Exception {
}
