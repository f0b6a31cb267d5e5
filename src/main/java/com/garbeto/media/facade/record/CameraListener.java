/*
 * Callbacks for the camera open outcome, plus integer failure codes. The codes run consecutively
 * from CAMERA_NOT_SUPPORT = 1 up to CAMERA_ERROR_OTHER = 8, and CameraRecorder uses 0 internally
 * to mean success.
 */
package com.garbeto.media.facade.record;

public interface CameraListener {

    /**
     * 相机不支持
     */
    int CAMERA_NOT_SUPPORT = 1;
    /**
     * 没有相机
     */
    int NO_CAMERA = CAMERA_NOT_SUPPORT + 1;
    /**
     * 相机被禁用
     */
    int CAMERA_DISABLED = CAMERA_NOT_SUPPORT + 2;
    /**
     * 相机打开失败
     */
    int CAMERA_OPEN_FAILED = CAMERA_NOT_SUPPORT + 3;
    /**
     * 相机传递错误回调部分失败
     */
    int CAMERA_SETERRCB_FAILED = CAMERA_NOT_SUPPORT + 4;

    /**
     * 相机未知错误
     */
    int CAMERA_ERROR_UNKNOWN = CAMERA_NOT_SUPPORT + 5;
    /**
     * 相机服务挂掉错误
     */
    int CAMERA_ERROR_SERVER_DIED = CAMERA_NOT_SUPPORT + 6;
    /**
     * 相机其它错误
     */
    int CAMERA_ERROR_OTHER = CAMERA_NOT_SUPPORT + 7;

    void onOpenSuccess();

    void onCameraChange();

    /**
     * Receives both failures at open time and later runtime camera errors, which are mapped to
     * codes 6 to 8.
     */
    void onOpenFail(int error);
}
