/*
 * Groups the values for uploading one part of a file: the file, an offset, part number, part size,
 * part count, upload token and a progress listener for a multipart form request, plus the Response
 * fields returned for it.
 */
package com.elrinix.biubiu.base.upload.proto;

import android.support.annotation.Keep;

import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.xlib.network.http.request.PostMultiPartFormRequest;

import java.io.File;

public final class UploadVideo {
    public File file;
    public long offset;
    public String accountId;
    public int partNumber;
    public long partSize;
    public int totalPart;
    public String uploadToken;
    public PostMultiPartFormRequest.IProgressListener progressListener;

    /**
     * Stores every argument as given; no range checks on offset, partNumber or partSize are made
     * here.
     */
    public UploadVideo(File file, long offset, String accountId, int partNumber, long partSize, int totalPart, String uploadToken, PostMultiPartFormRequest.IProgressListener progressListener) {
        this.file = file;
        this.offset = offset;
        this.accountId = accountId;
        this.partNumber = partNumber;
        this.partSize = partSize;
        this.totalPart = totalPart;
        this.uploadToken = uploadToken;
        this.progressListener = progressListener;
    }

    @Override
    public String toString() {
        // Includes the upload start URL from ApiUrls, which is not a field; file must be non-null
        // here, since getPath is called on it.
        return "UploadVideo{" +
                "url='" + ApiUrls.uploadStartUrl + '\'' +
                ", file=" + file.getPath() +
                ", offset=" + offset +
                ", accountId='" + accountId + '\'' +
                ", partNumber=" + partNumber +
                ", partSize=" + partSize +
                ", totalPart=" + totalPart +
                ", token='" + uploadToken + '\'' +
                '}';
    }

    @Keep
    public static class Response {
        public int status;
        public String msg;
        public String videoId;
        public int allStatus;

        @Override
        public String toString() {
            return "Response{" +
                    "status=" + status +
                    ", msg='" + msg + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", allStatus=" + allStatus +
                    '}';
        }
    }
}
