/*
 * Uploads one local image. run writes a possibly compressed copy of the file to a temp file, then
 * queues a file request to the upload endpoint with an Authorization header built from the bytes
 * and the device utdid. The UploadImageTask holds the temp file and bytes shared between run and
 * the response handlers. Those handlers parse the JSON reply into an UploadImageBean, report to
 * the UploadCallBack, then delete the temp file. run returns null before the response arrives.
 */
package com.elrinix.biubiu.features.me.edit.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.biubiu.RocketApplication;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.file.FileUtil;
import com.elrinix.common.util.hash.HashUtil;
import com.elrinix.common.util.hash.HexUtil;
import com.elrinix.common.util.image.ImageCompressor;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;
import com.elrinix.xlib.network.http.request.FileRequest;

import java.io.File;
import java.util.HashMap;

public final class UploadImageAction implements AsyAction {
    final UploadImageTask task;
    final UploadImageTask.UploadCallBack callback;
    final String filePath;

    public UploadImageAction(final UploadImageTask uploadImageTask, final String path, final UploadImageTask.UploadCallBack uploadCallBack) {
        this.task = uploadImageTask;
        this.filePath = path;
        this.callback = uploadCallBack;
    }

    @Override
    public final Object run() {
        // The temp file is named from the source's base name plus a millisecond timestamp, so
        // uploads of one file made in different milliseconds get distinct names.
        this.task.tempFile = createTempFile(RocketApplication.getInstance(), new File(this.filePath));
        byte[] originalData = FileUtil.readBytes(this.filePath);
        this.task.imageData = ImageCompressor.compress(originalData);
        // When compression yields null, the original bytes are uploaded unchanged; either way the
        // temp file holds exactly imageData.
        if (this.task.imageData == null) {
            this.task.imageData = originalData;
        }

        FileUtil.writeBytes(this.task.tempFile, this.task.imageData, this.task.imageData.length);
        FileRequest.Builder builder = new FileRequest.Builder(HttpClient2.with(AppGlobals.getContext()));
        builder.file = this.task.tempFile;
        // The query is built inside out: type=image first, then bu_type=rocket, then the shared
        // common parameters appended last.
        FileRequest.Builder requestBuilder = builder.setUrl(CommonParamsFacade.addCommonParams(URLUtil.addParam(URLUtil.addParam(ApiUrls.uploadUrl, "type", "image"), "bu_type", "rocket")));
        HashMap<String, String> headers = new HashMap<>();
        String dataHash = HexUtil.encode(HashUtil.digest(this.task.imageData));
        // The header is set only when the hex digest of the uploaded bytes is non-empty. Its value
        // is a further hex digest of that string joined with the device utdid, so it changes with
        // both content and device.
        if (!TextUtils.isEmpty(dataHash)) {
            headers.put("Authorization", HashUtil.digestHex(dataHash + UtdidHelper.getUtdid(RocketApplication.getInstance().getApplicationContext())));
        }
        requestBuilder.addHeaders(headers).build().enqueue(new BodyResponseCallback() {
            @Override
            public final void onSuccess(Object response, int code) {
                final UploadImageBean result = JsonUtils.fromJson((String) response, UploadImageBean.class);
                // A parse failure, a nonzero code or missing data each count as failure and yield
                // a generic exception rather than the server's message.
                if (result == null || result.code != 0 || result.data == null) {
                    if (UploadImageAction.this.callback != null) {
                        UploadImageAction.this.callback.onFailed(new Exception("upload fail"));
                    }
                } else {
                    if (UploadImageAction.this.callback != null) {
                        UploadImageAction.this.callback.onSuccess(result);
                    }
                }


                // Cleanup runs after the callback on both outcomes, so the temp file still exists
                // while callbacks run.
                FileUtil.delete(task.tempFile);
                task.imageData = null;
            }

            @Override
            public final void onFail(Exception e) {
                if (UploadImageAction.this.callback != null) {
                    UploadImageAction.this.callback.onFailed(e);
                }
                FileUtil.delete(task.tempFile);
                task.imageData = null;
            }
        });
        // Cleared as soon as the request is queued; the response handlers clear it again.
        this.task.imageData = null;
        return null;
    }

    // Falls back to the app cache directory when the temp directory is unavailable.
    private static File createTempFile(final Context context, final File file) {
        File externalFilesDir = context.getExternalFilesDir("image");
        String name = file.getName();
        if (externalFilesDir != null) {
            File tempDir = new File(externalFilesDir, "temp");
            // mkdirs returns false when the folder already exists, so the exists/isDirectory check
            // lets an existing temp folder pass.
            if (tempDir.mkdirs() || (tempDir.exists() && tempDir.isDirectory())) {
                if (!TextUtils.isEmpty(name)) {
                    // Only the last extension is removed: a.b.jpg becomes a.b, giving
                    // a.b#<millis>; a name without a dot stays whole.
                    int dotIndex = name.lastIndexOf(".");
                    if (dotIndex != -1) {
                        name = name.substring(0, dotIndex);
                    }
                }
                return new File(tempDir, name + "#" + System.currentTimeMillis());
            }
        }

        // This fallback keeps the full name, extension included, e.g. photo.jpg#<millis> in the
        // cache directory.
        return new File(context.getCacheDir(), name + "#" + System.currentTimeMillis());
    }
}
