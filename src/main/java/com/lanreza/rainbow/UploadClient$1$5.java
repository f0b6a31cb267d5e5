package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

final class UploadClient$1$5 implements Runnable {
    final UploadClient$1 callback;

    final UploadMasterInfo info;

    UploadClient$1$5(UploadClient$1 upload, UploadMasterInfo info) {
        this.callback = upload;
        this.info = info;
    }

    /**
     * Posted by onUploadStart; notifies observers on the handler's thread, not the thread that
     * delivered the callback.
     */
    @Override
    public final void run() {
        for (UploadTaskObserver iUploadTaskObserver : this.callback.client.observers) {
            iUploadTaskObserver.onUploadStart(this.info);
        }
    }
}
