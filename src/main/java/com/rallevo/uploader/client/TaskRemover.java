/*
 * Task listener that takes a finished upload task out of its manager's task list, locking on that
 * list just as containsTask does.
 */
package com.rallevo.uploader.client;

public final class TaskRemover implements UploadTask.TaskListener {
    final UploadManager manager;

    public TaskRemover(UploadManager uploadManager) {
        this.manager = uploadManager;
    }

    @Override
    public final void onTaskFinish(UploadTask uploadTask) {
        synchronized (this.manager.tasks) {
            this.manager.tasks.remove(uploadTask);
        }
    }
}
