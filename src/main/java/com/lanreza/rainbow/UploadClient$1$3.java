package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

import java.util.ArrayList;

final class UploadClient$1$3 implements Runnable {
    final UploadClient$1 callback;

    final UploadMasterInfo info;

    UploadClient$1$3(UploadClient$1 upload, UploadMasterInfo info) {
        this.callback = upload;
        this.info = info;
    }

    /**
     * Posted by onUploadStopped; each observer is told in list order that the task stopped.
     */
    @Override
    public final void run() {
        for (UploadTaskObserver iUploadTaskObserver : new ArrayList<UploadTaskObserver>(this.callback.client.observers)) {
            iUploadTaskObserver.onUploadStopped(this.info);
        }
    }
}
