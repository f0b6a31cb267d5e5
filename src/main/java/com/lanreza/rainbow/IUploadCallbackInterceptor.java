/*
 * Hook interface run after an upload task succeeds or fails; the implementation hands its result
 * and a message to IActionResultCallback.
 */
package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

/**
 * 上传完成后回调拦截器。
 */
public interface IUploadCallbackInterceptor {

    void afterSuccess(UploadMasterInfo taskInfo, IActionResultCallback callback);

    void afterFailed(UploadMasterInfo taskInfo, String message, IActionResultCallback callback);

    interface IActionResultCallback {
        void onResult(UploadMasterInfo taskInfo, String message);
    }
}
