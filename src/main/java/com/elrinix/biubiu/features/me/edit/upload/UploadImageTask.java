/*
 * Per-upload state shared by the action and its response handlers, plus the interface that
 * receives the result.
 */
package com.elrinix.biubiu.features.me.edit.upload;

import java.io.File;

public final class UploadImageTask {
    public interface UploadCallBack {

        public void onSuccess(final UploadImageBean uploadImageBean);

        public void onFailed(final Exception e);
    }

    File tempFile;
    byte[] imageData;
}
