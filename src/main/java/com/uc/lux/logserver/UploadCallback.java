/*
 * Ends an upload round for BackflowManager: both outcomes clear the uploading flag and post the
 * next delayed round, except that outside the main process failures accumulate in failCount.
 */
package com.uc.lux.logserver;

final class UploadCallback implements StatCallBack {

    /**
     * the backflow manager
     */
    final BackflowManager manager;

    /**
     * Constructor
     *
     * @param manager The BackflowManager used
     */
    UploadCallback(BackflowManager manager) {
        this.manager = manager;
    }

    @Override
    public final void sendSucc() {
        if (!manager.config.isMainProcess()) {
            BackflowManager.failCount.set(0);
        }
        BackflowManager.uploading = false;
        manager.handler.postDelayed(manager.uploadTask, manager.config.getAutoUploadPeriod());
    }

    @Override
    public final void prepareSend() {
        BackflowManager.uploading = false;
        // Example: the 11th failure in a row outside the main process takes the count to 11, so
        // nothing is reposted until a preference change restarts it.
        if (!manager.config.isMainProcess() && BackflowManager.failCount.incrementAndGet() > 10) {
            manager.cancel();//too many retry, app cancel the task
        } else {
            manager.handler.postDelayed(manager.uploadTask, manager.config.getAutoUploadPeriod());
        }
    }
}
