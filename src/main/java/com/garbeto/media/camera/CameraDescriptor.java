package com.garbeto.media.camera;

/**
 * One camera of the device. width and height are the preview size chosen when it was opened;
 * the support flags are filled in at the same time.
 */
public final class CameraDescriptor {
    /**
     * Id for Camera.open.
     */
    public int id;
    /**
     * Camera.CameraInfo facing: 0 back, 1 front.
     */
    public int facing;
    public int width;
    public int height;
    public boolean touchFocusSupported;
    public boolean meteringSupported;

    public CameraDescriptor(int id, int facing) {
        this.id = id;
        this.facing = facing;
    }
}
