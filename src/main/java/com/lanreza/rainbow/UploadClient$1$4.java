package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

final class UploadClient$1$4 implements Runnable {
    final UploadClient$1 callback;

    final UploadMasterInfo info;

    final long current;

    final long total;

    UploadClient$1$4(UploadClient$1 upload, UploadMasterInfo info, long current, long total) {
        this.callback = upload;
        this.info = info;
        this.current = current;
        this.total = total;
    }

    /**
     * Progress values are captured when posted, so each observer sees that snapshot even if newer
     * progress is already queued.
     */
    @Override
    public final void run() {
        for (UploadTaskObserver iUploadTaskObserver : this.callback.client.observers) {
            iUploadTaskObserver.onUploadProgress(this.info, this.current, this.total);
        }
    }
}
