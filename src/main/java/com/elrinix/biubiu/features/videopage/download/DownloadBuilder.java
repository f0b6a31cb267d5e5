/*
 * Downloads one video over HTTP with OkHttp and saves it to a public folder. Start, progress,
 * finish, failure, cancel or a missing watermark video are reported to an
 * IBiuBiuVideoDownloadListener. download builds and enqueues the request. The response callback
 * streams the body into a temp file under external storage (or the app cache dir), moves it into
 * saveDir and asks the media scanner to index it. The url, listener, call and tempFile fields are
 * shared by download, cancel and notifyFailure, and each download call overwrites them.
 */
package com.elrinix.biubiu.features.videopage.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elrinix.biubiu.media.video.constants.VideoConstants;
import com.elrinix.common.util.file.FileUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.net.mime.MimeUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadBuilder {
    /**
     * Destination folder. If it is still null when download runs, it becomes DCIM/Camera on
     * external storage, so setting it beforehand overrides that.
     */
    public String saveDir;
    String url;
    public IBiuBiuVideoDownloadListener listener;
    Context context;
    /**
     * Partial file of the latest response, kept in a field so the failure paths can delete it.
     */
    File tempFile = null;
    private Call call;

    private Map<String, String> headers;

    public DownloadBuilder(Context context) {
        this.context = context;
    }

    /**
     * Same naming scheme as the saved file. nameUUIDFromBytes hashes the url into a 36-character
     * UUID, and dropping its four hyphens leaves 32 hex digits. The result is biubiu_ plus those
     * digits plus .mp4, so one url always yields one name.
     */
    public static String buildFileName(@NonNull String url) {
        return "biubiu_" + UUID.nameUUIDFromBytes(url.getBytes()).toString().replaceAll("-", "").toLowerCase() + ".mp4";
    }

    /**
     * Only downloadUrl is fetched; originUrl just names the saved file, so several download URLs
     * for one video share a file name. Every listener call after enqueue arrives on OkHttp's
     * background thread, not the caller's.
     */
    public final void download(final String originUrl, String downloadUrl, final boolean download_waterMark, IBiuBiuVideoDownloadListener listener) {
        this.url = downloadUrl;
        this.listener = listener;
        try {
            if (saveDir == null) {
                saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
            }
            if (TextUtils.isEmpty(url)) {
                notifyFailure(new Exception("download url id null"));
                return;
            }

            Request.Builder builder = new Request.Builder().url(url);
            applyHeaders(builder, headers);

            final Request request = builder.build();

            // Builds a fresh client per download with 60-second connect, read and write timeouts.
            // The Call is kept so cancel can stop it and notifyFailure can tell a cancel from a
            // real failure.
            call = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()
                    .newCall(request);

            call.enqueue(new Callback() {
                @Override
                public final void onResponse(Call call, Response response) {
                    ResponseBody body = response.body();
                    try {
                        if (!response.isSuccessful()) {

                            // With download_waterMark set, a non-2xx response goes to
                            // onWaterVideoNotFound instead of onFailed if its code is 400 or
                            // higher or its body type is not video. Other unsuccessful responses
                            // go to onFailed with the HTTP message.
                            if (download_waterMark && (response.code() >= 400 || !StringUtil.isEqual(body.contentType().type(), "video"))) {
                                Logger.debug("DownloadBuilder", "WaterVideoNotFound:" + url);
                                if(DownloadBuilder.this.listener != null) {
                                    DownloadBuilder.this.listener.onWaterVideoNotFound();
                                }
                            } else {
                                notifyFailure(new Exception(response.message()));
                            }

                            return;
                        }

                        if (DownloadBuilder.this.listener != null) {
                            // contentLength is -1 when the server sends no length, and that value
                            // is passed on to onStart and every progress update.
                            DownloadBuilder.this.listener.onStart(url, 0, body.contentLength());
                        }
                        Context context = DownloadBuilder.this.context;

                        String filePath = originUrl;

                        // Takes the extension from the path of the final request, after any
                        // redirects. If MimeUtil rejects it, a video content type's subtype is
                        // used, otherwise mp4. For example, a rejected path extension with type
                        // video/webm gives webm, and with text/html it gives mp4.
                        String ext = FileUtil.getExtension(URLUtil.getPath(response.request().url().toString()));
                        if (!MimeUtil.isValid(ext)) {
                            if (body.contentType() != null && StringUtil.isEqual(body.contentType().type(), "video")) {
                                ext = body.contentType().subtype();
                            } else {
                                ext = null;
                            }

                            if (!StringUtil.isNotBlank(ext)) ext = "mp4";
                        }
                        String name = "biubiu_" + UUID.nameUUIDFromBytes(filePath.getBytes()).toString().replaceAll("-", "").toLowerCase() + '.' + ext;

                        // The temp folder sits under external storage when it is mounted,
                        // otherwise under the app cache dir, and mkdirs creates it on first use.
                        File cacheDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : context.getCacheDir();
                        File file = new File(cacheDir.getAbsolutePath() + VideoConstants.TEMP_DIR);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        String parentPath = file.getAbsolutePath();

                        File tempFile = new File(parentPath, name + ".biu");

                        // A leftover temp file with the same name from an earlier attempt is
                        // removed, so the new bytes start in an empty file.
                        if (tempFile.exists()) {
                            FileUtil.deleteQuietly(tempFile);
                        }

                        DownloadBuilder.this.tempFile = tempFile;

                        FileOutputStream os = null;
                        InputStream is = null;
                        try {
                            is = response.body().byteStream();
                            os = new FileOutputStream(DownloadBuilder.this.tempFile);

                            byte[] buffer = new byte[8192];
                            long readTotal = 0L;

                            long total = response.body().contentLength();

                            int read;
                            // Copies in 8 KB chunks and reports the running byte count after each
                            // chunk, so onProgressUpdate fires many times per download.
                            while ((read = is.read(buffer)) != -1) {
                                os.write(buffer, 0, read);
                                readTotal += read == -1 ? 0 : read;
                                if (DownloadBuilder.this.listener != null) {
                                    DownloadBuilder.this.listener.onProgressUpdate(url, readTotal, total);
                                }
                            }

                            os.flush();

                        } finally {
                            // Closing in finally releases both streams even when the copy throws,
                            // before the outer catch reports the error.
                            if (is != null) {
                                is.close();
                            }

                            if (os != null) {
                                os.close();
                            }

                        }


                        // The path returned by FileUtil.ensureUnique, not saveFilePath, is the one
                        // that is moved to, scanned and passed to onFinish.
                        String saveFilePath = new File(DownloadBuilder.this.saveDir, name).getAbsolutePath();

                        File destFile = FileUtil.ensureUnique(saveFilePath);

                        FileUtil.moveFile(DownloadBuilder.this.tempFile, destFile.getAbsolutePath());

                        // The MEDIA_SCANNER_SCAN_FILE broadcast asks the system media scanner to
                        // index the new file, so gallery apps can list it.
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile));
                        DownloadBuilder.this.context.sendBroadcast(scanIntent);

                        if (DownloadBuilder.this.listener != null) {
                            DownloadBuilder.this.listener.onFinish(url, destFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        notifyFailure(e);
                    } finally {
                        if (body != null) {
                            body.close();
                        }

                        // Runs on every exit path, success included, after the move.
                        FileUtil.deleteQuietly(DownloadBuilder.this.tempFile);
                    }

                }

                @Override
                public final void onFailure(Call call, IOException e) {
                    // A cancelled call also lands here, and notifyFailure then stays silent.
                    FileUtil.deleteQuietly(DownloadBuilder.this.tempFile);
                    notifyFailure(e);
                }
            });
        } catch (Exception e) {
            FileUtil.deleteQuietly(tempFile);
            notifyFailure(e);
        }

    }

    /**
     * Calls onFailed and logs only while the current call is absent or not cancelled. A download
     * stopped by cancel therefore gets onCanceled without a following onFailed.
     */
    final void notifyFailure(Exception e) {
        if (call == null || !call.isCanceled()) {
            if (listener != null) {
                listener.onFailed(e);
            }
            Logger.debug("DownloadBuilder", e.getMessage());
        }
    }

    /**
     * Replaces the request's headers with the map's entries; a null or empty map leaves the
     * builder as it was.
     */
    private static void applyHeaders(Request.Builder builder, Map<String, String> headers) {
        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (String key : headers.keySet()) {
            headersBuilder.add(key, headers.get(key));
        }

        builder.headers(headersBuilder.build());
    }

    /**
     * Sends onCanceled even when no call was started or it was already cancelled, using the url
     * from the latest download call.
     */
    public final void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        if (listener != null) {
            listener.onCanceled(url);
        }

    }
}
