/*
 * Observer that forwards only errors to an UploadCallBack and ignores results; success is reported
 * by UploadImageAction's response handler instead.
 */
package com.elrinix.biubiu.features.me.edit.upload;

import com.elrinix.sigma.base.asytool.SimpleObserver;

public final class UploadObserver extends SimpleObserver {
    final UploadImageTask task;
    final UploadImageTask.UploadCallBack callback;

    public UploadObserver(final UploadImageTask uploadImageTask, final UploadImageTask.UploadCallBack uploadCallBack) {
        this.task = uploadImageTask;
        this.callback = uploadCallBack;
    }

    @Override
    public final void onResult(Object object) {

    }

    @Override
    public final void onError(Throwable throwable) {
        if (this.callback != null) {
            // Only the message survives; the throwable's type and stack are dropped, and a null
            // callback makes errors silent.
            this.callback.onFailed(new Exception(throwable.getMessage()));
        }
    }
}
