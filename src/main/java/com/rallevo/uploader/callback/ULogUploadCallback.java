/*
 * Reports the stages of uploading one process's log for one day, by process name and day text; the
 * success and failure calls also get the file.
 */
package com.rallevo.uploader.callback;

import java.io.File;

public interface ULogUploadCallback {
    void onBeforeUpload(String processName, String dateText);

    void onTaskAlreadyRunning(String processName, String dateText);

    void onLogFileNotFound(String processName, String dateText);

    void onSuccess(File file, String processName, String dateText);

    void onUploadFailed(File file, String processName, String dateText, int errorCode);
}
