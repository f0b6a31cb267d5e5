/*
 * Runs one upload job end to end on an executor thread. It stores the job, gets an upload token if
 * none is held, splits the file into parts and uploads the missing ones in parallel, then merges
 * their results into one Response. After a failure the job stays stored so finished parts can be
 * skipped next time; on success it is removed. A shared aggregator sums progress from every part,
 * and each part's listener passes on the cancelled flag.
 */
package com.elrinix.biubiu.base.upload;

import android.text.TextUtils;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.http.HttpRequests;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.upload.proto.JsonParseException;
import com.elrinix.biubiu.base.upload.proto.TokenRequest;
import com.elrinix.biubiu.base.upload.proto.UploadVideo;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.request.PostMultiPartFormRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

public final class UploadTask implements Runnable {
    private UploadRequest request;
    /**
     * Set by UploadTaskManager.cancel and read by each part listener's interrupt().
     */
    boolean cancelled = false;

    public UploadTask(UploadRequest request) {
        this.request = request;
    }

    private Set<PartUploadTask> createParts(String accountId, String token) {
        Set<PartUploadTask> parts = new HashSet<>();
        // Splits evenly and gives the last part the remainder: 10 bytes in 3 parts gives offsets
        // 0, 3, 6 and sizes 3, 3, 4. Parts already in successParts are skipped, so a resumed job
        // only builds the missing ones.
        long eachSize = request.file.length() / request.totalPart;
        long remain = 0;
        for (int i = 1; i <= request.totalPart; i++) {
            if (!request.successParts.contains(i)) {
                if (i == request.totalPart) {
                    remain = request.file.length() % request.totalPart;
                }
                PartUploadTask part = new PartUploadTask(request, (i - 1) * eachSize, accountId, i, eachSize + remain, token);
                parts.add(part);
            }
        }
        return parts;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onStart(request);
        }
        // Stored before any network work so the job survives if the process stops mid-upload.
        UploadTaskManager.persist(request);
        UploadRequest.Response response = new UploadRequest.Response();
        String accountId = AccountManager.getInstance().getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            response.status = UploadRequest.Response.Status.GET_TOKEN_FAILED;
            response.msg = "no account";
        }
        // A token kept from an earlier attempt is reused; a fetched token is put on the request so
        // the next persist saves it.
        if (TextUtils.isEmpty(request.token) && !TextUtils.isEmpty(accountId)) {
            try {
                TokenRequest tokenRequest = new TokenRequest(accountId);
                String json = (String) HttpRequests.get(ApiUrls.uploadTokenUrl).addQueryParam("queryId", tokenRequest.token).build().executeSync().data;
                TokenRequest.Response tokenResponse = JsonUtils.fromJson(json, TokenRequest.Response.class);
                if (tokenResponse == null) {
                    throw new JsonParseException(json);
                } else {
                    if (tokenResponse.status == 200) {
                        request.token = tokenResponse.data.token;
                    } else {
                        response.status = UploadRequest.Response.Status.GET_TOKEN_FAILED;
                        response.msg = tokenResponse.msg;
                    }
                }
            } catch (IOException e) {
                if (e instanceof JsonParseException) {
                    response.status = UploadRequest.Response.Status.SERVER_JSON_ERROR;
                } else {
                    response.status = UploadRequest.Response.Status.IO_EXCEPTION;
                }
                response.msg = e.getMessage();
            }
        }
        // Skipped when there is no account or no token could be obtained; response keeps its
        // failure status.
        if (!TextUtils.isEmpty(request.token) && !TextUtils.isEmpty(accountId)) {
            // Each listener registers itself with the aggregator when it is created, before its
            // part is submitted.
            ProgressAggregator aggregator = new ProgressAggregator();
            Set<PartUploadTask> parts = createParts(accountId, request.token);
            List<Future<UploadVideo.Response>> futures = new ArrayList<>();
            for (PartUploadTask part : parts) {
                part.progressListener = new PartProgressListener(aggregator);
                futures.add(UploadExecutor.submit(part));
            }

            // Waits for every part in submission order; only the first result that settles the
            // status counts, and later ones are ignored. A part with status 200 but an allStatus
            // other than 200 leaves the status UNKNOWN, so if no part sees the whole file
            // complete, the job ends as a failure.
            for (Future<UploadVideo.Response> future : futures) {
                try {
                    UploadVideo.Response resp = future.get();
                    if (response.status == UploadRequest.Response.Status.UNKNOWN) {
                        if (resp.allStatus == 200) {
                            response.status = UploadRequest.Response.Status.OK;
                            response.msg = resp.msg;
                            response.videoId = resp.videoId;
                        } else if (resp.status != 200) {
                            // A 403 drops the token and all recorded parts, so the next attempt
                            // fetches a new token and sends the whole file again.
                            if (resp.status == 403) {
                                request.successParts.clear();
                                request.token = null;
                            }
                            response.status = UploadRequest.Response.Status.SERVER_ERROR;
                            response.msg = resp.msg;
                        }
                    }
                } catch (Exception e) {
                    if (response.status == UploadRequest.Response.Status.UNKNOWN) {
                        // future.get wraps the part's exception, so the cause decides the status.
                        Throwable cause = e.getCause();
                        if (cause instanceof JsonParseException) {
                            response.status = UploadRequest.Response.Status.SERVER_JSON_ERROR;
                        } else if (cause instanceof PostMultiPartFormRequest.UserInterruptedException) {
                            response.status = UploadRequest.Response.Status.USER_INTERRUPTED_EXCEPTION;
                        } else {
                            response.status = UploadRequest.Response.Status.IO_EXCEPTION;
                        }
                        response.msg = cause.getMessage();
                    }
                }
            }
            //所有分片结果，只要有一个part非OK，请求就非OK
            if (response.status != UploadRequest.Response.Status.OK) {
                // If every part is counted but the status is not OK, the server never confirmed
                // the whole file, for example when all parts were already recorded and none was
                // sent; clearing the set makes the next attempt resend them all.
                if (request.successParts.size() == request.totalPart) {
                    Logger.error("UploadTask", "分片统计已出错，请排查问题");
                    request.successParts.clear();
                }
                UploadTaskManager.persist(request);
            } else {
                UploadTaskManager.removePersisted(request.taskId);
            }
        }
        // Removed before onFinish so the callback can enqueue the same taskId again.
        UploadTaskManager.removeActive(request.taskId);
        if (request.callback != null) {
            request.callback.onFinish(request, response);
        }
    }

    private final class PartProgressListener implements PostMultiPartFormRequest.IInterruptProgressListener {
        ProgressAggregator aggregator;
        /**
         * Bytes sent so far for this listener's own part only.
         */
        long bytesDone;

        public PartProgressListener(ProgressAggregator aggregator) {
            aggregator.partListeners.add(this);
            this.aggregator = aggregator;
        }
        
        @Override
        public final void onProgressChanged(long totalBytes, long bytesDone) {
            this.bytesDone = bytesDone;
            aggregator.report();
        }
        
        @Override
        public final boolean interrupt() {
            return cancelled;
        }
    }

    private final class ProgressAggregator {
        long totalBytes;
        List<PartProgressListener> partListeners;

        private ProgressAggregator() {
            totalBytes = request.file.length();
            partListeners = new ArrayList<>();
        }

        /**
         * Synchronized because parts report from different threads; the sum covers only parts sent
         * in this run while totalBytes is the whole file, so a resumed job reports less than the
         * total.
         */
        final synchronized void report() {
            if (request.callback != null) {
                long totalUploaded = 0;
                for (PartProgressListener listener : partListeners) {
                    totalUploaded = totalUploaded + listener.bytesDone;
                }
                request.callback.onProgress(request, totalBytes, totalUploaded);
            }
        }
    }
}
