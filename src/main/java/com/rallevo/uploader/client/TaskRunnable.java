/*
 * Runs one upload task on the executor. It announces the start, collects the process's log files
 * for the day and joins them into one named target file. It then deletes the sources and hands the
 * target to the retrying upload. When no file is found or joining fails, the task reports
 * log-not-found, which also ends the task through its listener, and removes whatever it had
 * staged.
 */
package com.rallevo.uploader.client;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.ULogSetup;
import com.rallevo.uploader.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class TaskRunnable implements Runnable {
    final UploadManager manager;
    final UploadTask task;

    public TaskRunnable(UploadManager uploadManager, UploadTask uploadTask) {
        this.manager = uploadManager;
        this.task = uploadTask;
    }

    @Override
    public final void run() {
        UploadTask uploadTask = this.task;
        uploadTask.callback.onBeforeUpload(uploadTask.processName, uploadTask.dateText);
        List<File> logFiles = uploadTask.findLogFiles(uploadTask.processName + "_" + uploadTask.dateText);
        if (logFiles.isEmpty()) {
            uploadTask.callback.onLogFileNotFound(uploadTask.processName, uploadTask.dateText);
            LogInternal.w("ULog.UploadTask", "no suitable log file for process:%s, date:%s", uploadTask.processName, uploadTask.date.toString());
            return;
        }
        // files is the delete list: it is refilled with this run's sources, and the merge below
        // adds its intermediate parts, so one deleteFiles call clears both.
        uploadTask.files.clear();
        uploadTask.files.addAll(logFiles);
        // The current time is appended as six digits, so a run at 14:30:05 adds 143005 after the
        // day text.
        String timestamp = uploadTask.dateText + new SimpleDateFormat("HHmmss").format(new Date());
        // Spaces, for example in a device model, become dashes, and so do slashes, which a Base64
        // utdid may hold and which would put the name into a directory that does not exist.
        String targetPath = uploadTask.logDir + "/" + (uploadTask.manager.appId + "_" + uploadTask.manager.deviceId + "_"
                + uploadTask.manager.productName + "_" + uploadTask.manager.deviceModel + "_" + uploadTask.manager.osVersion + "_"
                + uploadTask.manager.sdkVersion + "_" + timestamp + "_" + uploadTask.processName + "_userlog.ulog").replace(" ", "-").replace("/", "-");
        // The shown constructor always sets mode 0 and logType 24, so such tasks take the
        // whole-file branch below; other values cut byte ranges through writeMergedFile instead.
        if (uploadTask.mode != 0 || uploadTask.logType != 24) {
            if (!uploadTask.writeMergedFile(targetPath, logFiles)) {
                uploadTask.callback.onLogFileNotFound(uploadTask.processName, uploadTask.dateText);
                LogInternal.e("ULog.UploadTask", "try generate target log file %s fail!", targetPath);
                FileUtils.deleteFiles(uploadTask.files);
                return;
            }
        } else {
            boolean generated;
            if (logFiles.isEmpty()) {
                generated = false;
            } else {
                File target = new File(targetPath);
                int size = logFiles.size();
                if (size == 1) {
                    // A lone file is just renamed, so no copy is made and its old path is already
                    // gone before cleanup.
                    generated = logFiles.get(0).renameTo(target);
                } else {
                    // All files are merged in sorted order; intermediate files are deleted with the sources.
                    uploadTask.sortFiles(logFiles);
                    File merged = logFiles.get(0);
                    generated = true;
                    // Files are joined pairwise in a chain: for A, B and C, A and B go to .part1,
                    // then .part1 and C go to the target. The loop stops at the first failed
                    // merge.
                    for (int i = 1; i < size && generated; i++) {
                        File out = i == size - 1 ? target : new File(targetPath + ".part" + i);
                        if (out != target) {
                            uploadTask.files.add(out);
                        }
                        generated = UploadTask.mergeFiles(merged, logFiles.get(i), out);
                        merged = out;
                    }
                }
            }
            if (!generated) {
                uploadTask.callback.onLogFileNotFound(uploadTask.processName, uploadTask.dateText);
                LogInternal.e("ULog.UploadTask", "try generate target log file %s fail!", targetPath);
                FileUtils.deleteFiles(uploadTask.files);
                return;
            }
        }
        // This point is reached only once a target exists, so the sources and parts are no longer
        // needed.
        FileUtils.deleteFiles(uploadTask.files);
        File file = new File(targetPath);
        // Extra info is attached to the target only when ULogSetup is ready and the manager has a
        // map.
        if (ULogSetup.isInitialized() && uploadTask.manager.extraInfo != null) {
            ULogSetup.getInstance();
            ULogSetup.addExtraInfo(uploadTask.manager.extraInfo, targetPath);
        }
        // The task's wrapper callback is passed on, so the upload's success or failure also
        // reaches the task listener.
        FileUtils.uploadWithRetry(file, uploadTask.manager, uploadTask.callback, uploadTask.processName, uploadTask.dateText);
    }
}
