package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

final class UploadClient$1$6 implements Runnable {
    final UploadClient$1 callback;

    final UploadMasterInfo info;

    final String message;

    UploadClient$1$6(UploadClient$1 upload, UploadMasterInfo info, String message) {
        this.callback = upload;
        this.info = info;
        this.message = message;
    }

    /**
     * Posted by onUploadActionResult; observers get info and message exactly as received.
     */
    @Override
    public final void run() {
        for (UploadTaskObserver iUploadTaskObserver : this.callback.client.observers) {
            iUploadTaskObserver.onUploadActionResult(this.info, this.message);
        }
    }
}
