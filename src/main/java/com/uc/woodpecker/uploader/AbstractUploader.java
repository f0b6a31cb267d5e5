/*
 * Base class that uploads a report's parameters and files to a URL chosen by the subclass,
 * reporting progress to the caller's Handler through message codes. upload fills the parameter and
 * file lists with collectParams on the calling thread. It then starts a new thread that sends
 * message 1, adds the trace log on Wi-Fi, uploads over HTTPS or HTTP by URL prefix, and sends one
 * final message. Subclasses decide success in handleResponse; on success the uploaded files and
 * the default report folder are deleted. The lists are instance fields reused by each upload call.
 */
package com.uc.woodpecker.uploader;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.uc.woodpecker.BugsReportController;
import com.uc.woodpecker.ResourceIds;
import com.uc.woodpecker.utils.ContextManager;
import com.uc.woodpecker.utils.ErrorReporter;
import com.uc.woodpecker.utils.NetworkUtils;
import com.uc.woodpecker.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractUploader {

    /**
     * Trace log at the root of external storage; it is attached only on Wi-Fi.
     */
    protected static final String traceLogPath = Environment.getExternalStorageDirectory() + "/handlerTraceLog.txt";
    protected ArrayList<NameValuePair> params;
    protected ArrayList<String> compressedFiles;
    protected ArrayList<String> uncompressedFiles;
    protected IUploaderCallbacks callbacks;
    /**
     * Receives the latest response code, written from the upload thread.
     */
    protected ResponseHolder responseHolder = new ResponseHolder();

    public AbstractUploader(IUploaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Messages sent: 1 at start, 4 if handleResponse rejects the response, and 5 with an error
     * text when the result or code is empty; otherwise the final message keeps what 0.
     */
    public void upload(final String text, final String report_email, final Bundle windowParams) {
        collectParams(text, report_email, windowParams);
        (new Thread(new Runnable() {
            public final void run() {
                // Without a callbacks handler nothing is uploaded; the thread only logs and ends.
                if (callbacks != null && callbacks.getHandler() != null) {
                    Handler handler = callbacks.getHandler();
                    handler.sendEmptyMessage(1);
                    addTraceLogIfWifi();
                    HashMap<String, String> result;
                    if (getUploadUrl().startsWith("https://")) {
                        result = UploadClient.uploadHttps(getUploadUrl(), params, compressedFiles, uncompressedFiles);
                    } else {
                        result = UploadClient.uploadHttp(getUploadUrl(), params, compressedFiles, uncompressedFiles);
                    }

                    Message message = new Message();
                    String responseResult = "";
                    String responseCode = "";
                    // A null or empty result leaves both strings empty, which leads to message 5
                    // below.
                    if (result != null && result.size() > 0) {
                        if (result.get("responseResult") != null) {
                            responseResult = result.get("responseResult").toString();
                        }

                        if (result.get("responseCode") != null) {
                            responseCode = result.get("responseCode").toString();
                        }

                        AbstractUploader.this.responseHolder.response.responseCode = responseCode;
                        if (!AbstractUploader.this.handleResponse(responseResult)) {
                            message.what = 4;
                        } else {
                            // Files are deleted only after handleResponse accepts the response.
                            AbstractUploader.deleteFiles(compressedFiles);
                            AbstractUploader.deleteFiles(uncompressedFiles);
                            AbstractUploader.this.clearDirectory(BugsReportController.DEFAULT_FOLDER);
                        }
                    }

                    // This can override what 4. Example: a result holding responseCode "500" but
                    // no responseResult ends as what 5 with the network-error text.
                    if (TextUtils.isEmpty(responseResult) || TextUtils.isEmpty(responseCode)) {
                        try {

                            message.obj = ContextManager.context.getString(ResourceIds.StringRes.pecker_show_post_network_error_message_dialog_tip);
                            message.what = 5;
                        } catch (Exception e) {
                        }
                    }

                    // Exactly one final message is sent per upload, even when what is 0 and obj is
                    // null.
                    callbacks.getHandler().sendMessage(message);
                } else {
                    Log.e("AbstractUploader", "IUploaderCallbacks handler is null ,return==========");
                }
            }
        })).start();
    }

    public final String getResponseMessage() {
        return AbstractUploader.this.responseHolder.response.responseMessage;
    }

    protected abstract boolean handleResponse(String response);

    protected abstract String getUploadUrl();

    /**
     * Missing files are skipped; an exception stops the loop, so any remaining paths are left
     * undeleted and the exception is reported.
     */
    protected static void deleteFiles(ArrayList<String> filePaths) {
        if (filePaths != null) {
            try {
                for (int i = 0; i < filePaths.size(); ++i) {
                    String filePath = filePaths.get(i);
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (SecurityException e) {
                ErrorReporter.reportThrowable(e);
            } catch (Exception e) {
                ErrorReporter.reportThrowable(e);
            }
        }

    }

    /**
     * Rebuilds all three lists from empty each call: common params minus three excluded keys,
     * every bundle entry as a string, then the callbacks' params and file lists. The base version
     * does not use text or report_email.
     */
    protected void collectParams(String text, String report_email, Bundle windowParams) {
        if (params == null) {
            params = new ArrayList<>();
        }

        params.clear();
        if (compressedFiles == null) {
            compressedFiles = new ArrayList<>();
        }

        compressedFiles.clear();
        if (uncompressedFiles == null) {
            uncompressedFiles = new ArrayList<>();
        }

        uncompressedFiles.clear();
        Map<String, String> commonParams = UploadParams.getInstance().values;
        Iterator i = commonParams.keySet().iterator();

        String key;
        while (i.hasNext()) {
            key = (String) i.next();
            if (!"brows".equals(key) && !key.equals("isShowSwitch") && !key.equals("isShowInnerFeature")) {
                params.add(new NameValuePair(key, commonParams.get(key)));
            }
        }

        if (windowParams != null) {
            i = windowParams.keySet().iterator();

            while (i.hasNext()) {
                key = (String) i.next();
                params.add(new NameValuePair(key, windowParams.get(key).toString()));
            }
        }

        params.addAll(callbacks.getWindowParams());
        compressedFiles.addAll(callbacks.getCompressedFilesList());
        uncompressedFiles.addAll(callbacks.getUncompressedFilesList());
    }

    protected final void addTraceLogIfWifi() {
        String netType = NetworkUtils.getNetworkType();
        // Only an exact "WIFI" network type counts.
        boolean isWifi = netType.equals("WIFI");
        File traceLog = new File(traceLogPath);
        boolean doesLogExist = traceLog.exists();
        if (isWifi && doesLogExist) {
            uncompressedFiles.add(traceLogPath);
        }

    }

    /**
     * rootPath must end with "/" because child paths are built by concatenation, e.g. "/sdcard/r/"
     * + "img" + "/". Subdirectories are emptied before their own delete; one exception aborts the
     * rest.
     */
    public final void clearDirectory(String rootPath) {
        File rootDir = new File(rootPath);
        File[] files = rootDir.listFiles();
        if (files != null) {
            try {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        clearDirectory(rootPath + files[i].getName() + "/");
                    }

                    files[i].delete();
                }
            } catch (Exception e) {
                Log.i("AbstractUploader", "---------clear file fail------");
                ErrorReporter.reportThrowable(e);
            }
        }
    }

    /**
     * Zips each non-empty entry that does not end in .zip to path + ".zip", reusing an existing
     * zip, and deletes the original. Example: "/x/log.txt" becomes "/x/log.txt.zip" in the list.
     */
    protected final void compressFiles() {
        try {
            if (ContextManager.context != null) {
                Toast.makeText(ContextManager.context, ResourceIds.StringRes.pecker_tar_hint, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("woodpecker", e.toString());
        }

        // Originals are collected here and deleted only after every zip attempt, and only those
        // whose zip step did not throw.
        ArrayList deleteFiles = new ArrayList();

        String size;
        int i;
        for (i = 0; i < compressedFiles.size(); ++i) {
            size = compressedFiles.get(i);
            if (!TextUtils.isEmpty(size) && !size.endsWith(".zip")) {
                String files = size + ".zip";
                try {
                    File file = new File(files);
                    if (!file.exists()) {
                        ZipUtils.zipFile(size, files);
                    }

                    deleteFiles.add(size);
                } catch (Throwable t) {
                    ErrorReporter.reportThrowable(t);
                }
            }
        }

        deleteFiles(deleteFiles);
        // The second pass rewrites every non-empty entry not ending in .zip to its .zip path.
        for (i = 0; i < compressedFiles.size(); ++i) {
            size = compressedFiles.get(i);
            if (!TextUtils.isEmpty(size) && !size.endsWith(".zip")) {
                String zipPath = size + ".zip";
                compressedFiles.set(i, zipPath);
            }
        }

    }

    /**
     * Supplies the file lists and window params that collectParams gathers, and the Handler that
     * receives the progress messages.
     */
    public interface IUploaderCallbacks {

        List<String> getInterceptPacketnFilesList();

        List<String> getImageFileList();

        List<String> getLogFileList();

        List<String> getCompressedFilesList();

        List<String> getUncompressedFilesList();

        List<NameValuePair> getWindowParams();

        Handler getHandler();

        void updateParams();
    }
}
