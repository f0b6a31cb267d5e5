/*
 * Uploads the task's local video file unless it already has a vid, in which case it reports
 * UPLOAD_SUCCEDD at once. Otherwise it creates an UploadRequest, stores its taskId on the task and
 * reports it as VIDEO_TASKID data before starting. It then relays progress percentages and the
 * final result through the base class's main-thread messages. On success the returned video id is
 * written into the task's video entity. Every finished upload except a token failure is reported
 * as a v_upload stat event with duration, result and cause.
 */
package com.elrinix.biubiu.ugc.upload;

import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.upload.UploadRequest;
import com.elrinix.biubiu.ugc.core.BaseUploadHandler;
import com.elrinix.biubiu.ugc.core.UgcHandlerResponse;
import com.elrinix.biubiu.ugc.core.UgcUploadState;
import com.elrinix.biubiu.ugc.core.UgcUploadType;
import com.elrinix.biubiu.ugc.db.entity.UgcVideoUploadEntity;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class VideoUploadHandler extends BaseUploadHandler {
    @Override
    public void upload() {
        // A non-empty vid skips the upload entirely: no request, no progress messages and no stat
        // event.
        if (!TextUtils.isEmpty(task.getPostEntity().video.vid)) {
            sendState(UgcUploadState.UPLOAD_SUCCEDD);
        } else {
            final long startTime = System.currentTimeMillis();
            UploadRequest req = new UploadRequest(new File(task.getPostEntity().video.path));
            // The task id is stored and sent before start(), so listeners receive it ahead of any
            // progress.
            task.getPostEntity().video.task_id = req.taskId;
            sendResponse(new UgcHandlerResponse.ResponseData(
                    UgcHandlerResponse.RESPONSE_DATA_TYPE.VIDEO_TASKID,
                    task.getPostEntity().video.task_id));
            req.start(new UploadRequest.Callback() {

                @Override
                public void onStart(UploadRequest request) {

                }

                @Override
                public void onFinish(UploadRequest request,
                                     UploadRequest.Response resp) {
                    String result = "";
                    String failCause = "";
                    if (resp.status == UploadRequest.Response.Status.OK) {
                        if (task.getPostEntity().video == null) {
                            task.getPostEntity().video = new UgcVideoUploadEntity();
                        }
                        task.getPostEntity().video.vid = resp.videoId;
                        sendState(UgcUploadState.UPLOAD_SUCCEDD);
                        result = "success";
                    } else if (resp.status == UploadRequest.Response.Status.GET_TOKEN_FAILED) {
                        sendState(UgcUploadState.UPLOAD_FAIL);
                        LoginRetryHelper.showReloginDialog("biu.edit.login_show.post", AppGlobals.getActivity());
                        return;
                    } else {
                        sendState(UgcUploadState.UPLOAD_FAIL);
                        result = "fail";
                        // A null status is reported under the UNKNOWN name.
                        failCause = resp.status != null ? resp.status.name() : UploadRequest.Response.Status.UNKNOWN.name();
                    }
                    Map<String, String> args = new HashMap<>();
                    long uploadTime = System.currentTimeMillis() - startTime;
                    args.put("time", String.valueOf(uploadTime));
                    args.put("rst", result);
                    args.put("cause", failCause);
                    StatReporter.reportEvent("101",
                            "v_upload", args);
                }

                @Override
                public void onProgress(UploadRequest request, long total,
                                       long uploaded) {
                    // Float division avoids integer truncation: 512 uploaded of 2048 total gives
                    // 0.25 * 100 = 25. With a total of 0, the cast yields 0 when nothing is
                    // uploaded (NaN) and Integer.MAX_VALUE otherwise (infinity).
                    int percent = (int) (uploaded * 1.0f / total * 100.0f);
                    sendResponse(
                            new UgcHandlerResponse.ResponseData(
                                    UgcHandlerResponse.RESPONSE_DATA_TYPE.PROGRESS,
                                    percent));
                }

            });
        }
    }

    @Override
    public UgcUploadType getType() {
        return UgcUploadType.VIDEO;
    }
}
