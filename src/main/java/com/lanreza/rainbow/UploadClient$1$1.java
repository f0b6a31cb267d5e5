package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

import java.util.ArrayList;

final class UploadClient$1$1 implements Runnable {
    final UploadClient$1 callback;

    final UploadMasterInfo info;

    UploadClient$1$1(UploadClient$1 upload, UploadMasterInfo info) {
        this.callback = upload;
        this.info = info;
    }

    /**
     * Runs on the RainbowManager handler thread, telling every registered observer in list order
     * that the task succeeded.
     */
    @Override
    public final void run() {
        for (UploadTaskObserver iUploadTaskObserver : new ArrayList<UploadTaskObserver>(this.callback.client.observers)) {
            iUploadTaskObserver.onUploadSuccess(this.info);
        }
    }
}
