/*
 * Runnable that downloads one CmsData entry's package on the config executor; an IOException is
 * only printed, so the file stays missing and a later CmsResult.getFile call queues it again.
 */
package com.elrinix.xlib.cms;

import com.elrinix.xlib.cms.proto.ImagePackDownloader;

import java.io.IOException;

final class CacheWriteTask implements Runnable {
    final CmsData data;
    final CmsRemoteConfig remote;

    CacheWriteTask(CmsRemoteConfig remote, CmsData data) {
        this.remote = remote;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            ImagePackDownloader.downloadPackage(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
