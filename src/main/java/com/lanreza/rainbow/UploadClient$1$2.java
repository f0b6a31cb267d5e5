package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

import java.util.ArrayList;

final class UploadClient$1$2 implements Runnable {
    final UploadClient$1 callback;

    final UploadMasterInfo info;

    final String message;

    UploadClient$1$2(UploadClient$1 upload, UploadMasterInfo info, String message) {
        this.callback = upload;
        this.info = info;
        this.message = message;
    }

    /**
     * Posted by onUploadFailed; forwards the same failure message to each observer in list order.
     */
    @Override
    public final void run() {
        for (UploadTaskObserver iUploadTaskObserver : new ArrayList<UploadTaskObserver>(this.callback.client.observers)) {
            iUploadTaskObserver.onUploadFailed(this.info, message);
        }
    }
}
