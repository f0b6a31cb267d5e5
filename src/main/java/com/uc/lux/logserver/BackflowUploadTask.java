/*
 * Runnable posted on the manager's handler that starts one upload round unless one is running, in
 * which case it re-posts itself after the auto-upload period.
 */
package com.uc.lux.logserver;

final class BackflowUploadTask implements Runnable {

    /**
     * BackflowManager
     */
    final BackflowManager manager;

    /**
     * Constructor
     */
    BackflowUploadTask(BackflowManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        BackflowManager instance = BackflowManager.getInstance();
        if (BackflowManager.uploading) {
            manager.handler.postDelayed(manager.uploadTask, instance.config.getAutoUploadPeriod());
        } else {
            // Set before loading; UploadCallback clears it when the round ends.
            BackflowManager.uploading = true;
            try {
                instance.dataManager.loadPendingLogs(instance.context, instance.callback);
            } catch (OutOfMemoryError ignore) {

            }
        }
    }
}
