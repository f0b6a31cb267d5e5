/*
 * Uploads one byte range of a file as a multipart POST and records its part number on the shared
 * request when the server accepts it. UploadTask builds one instance per missing part, sets
 * progressListener, and submits it to the executor. UploadTask then judges the returned response,
 * including the server's whole-file status.
 */
package com.elrinix.biubiu.base.upload;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.http.HttpRequests;
import com.elrinix.biubiu.base.upload.proto.JsonParseException;
import com.elrinix.biubiu.base.upload.proto.Md5Util;
import com.elrinix.biubiu.base.upload.proto.UploadVideo;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.request.PostMultiPartFormRequest;

import java.io.IOException;
import java.util.concurrent.Callable;

final class PartUploadTask implements Callable<UploadVideo.Response> {
    UploadRequest uploadRequest;
    /**
     * Byte offset where this part starts; together with partSize it selects the range that is both
     * sent and hashed.
     */
    long offset;
    String accountId;
    int partNumber;
    long partSize;
    String token;
    PostMultiPartFormRequest.IProgressListener progressListener;

    public PartUploadTask(UploadRequest uploadRequest, long offset, String accountId, int partNumber, long partSize, String token) {
        this.uploadRequest = uploadRequest;
        this.offset = offset;
        this.accountId = accountId;
        this.partNumber = partNumber;
        this.partSize = partSize;
        this.token = token;
    }

    @Override
    public final UploadVideo.Response call() throws IOException {
        UploadVideo.Response response;
        UploadVideo uploadVideo = new UploadVideo(uploadRequest.file, offset, accountId, partNumber, partSize, uploadRequest.totalPart, token, progressListener);
        // The sign parameter is an MD5 over exactly the bytes being sent, and the connect timeout
        // is 2 * 60 * 1000 = 120000 ms.
        PostMultiPartFormRequest.Builder request = HttpRequests.uploadFile(ApiUrls.uploadStartUrl, uploadVideo.file, uploadVideo.offset, uploadVideo.partSize)
                .addQueryParam("queryId", uploadVideo.accountId)
                .addQueryParam("token", uploadVideo.uploadToken)
                .addQueryParam("fileName", uploadVideo.file.getName())
                .addQueryParam("partNumber", String.valueOf(uploadVideo.partNumber))
                .addQueryParam("partSize", String.valueOf(uploadVideo.partSize))
                .addQueryParam("totalPart", String.valueOf(uploadVideo.totalPart))
                .addQueryParam("sign", Md5Util.computeFileMd5(uploadVideo.file, uploadVideo.offset, uploadVideo.partSize))
                .setConnectTimeout(2 * 60 * 1000);
        // Read from the field at call time, so the listener must be assigned before the task is
        // submitted.
        request.progressListener = uploadVideo.progressListener;

        // Blocks this worker thread until the server replies.
        String json = (String) request.build().executeSync().data;
        response = JsonUtils.fromJson(json, UploadVideo.Response.class);
        // An unparseable body is thrown as JsonParseException, which UploadTask finds as the
        // ExecutionException cause and maps to SERVER_JSON_ERROR.
        if (response == null) {
            throw new JsonParseException(json);
        } else {
            if (response != null && response.status == 200) {
                // Parts finishing concurrently all add to the same set, which UploadTask persists
                // so these parts are skipped on a later attempt; non-200 replies are still
                // returned, not thrown.
                uploadRequest.successParts.add(partNumber);
            }
        }
        Logger.info("part", response);
        return response;
    }

    @Override
    public final String toString() {
        return "Part{" +
                "partNumber=" + partNumber +
                ", partSize=" + partSize +
                ", token=" + token +
                '}';
    }
}
