/*
 * Carries the numeric error code, and where known an HTTP sub-code and cause, that the upload
 * retry strategy examines; the factories fill these fields.
 */
package com.lanreza.rainbow.core;

public class UploadException extends Exception {
    public int errorCode;
    private int subCode;

    public UploadException() {
    }

    private UploadException(Throwable cause) {
        super(cause);
    }

    public static UploadException fromCode(int code) {
        UploadException uploadException = new UploadException();
        uploadException.errorCode = code;
        uploadException.subCode = 0;
        return uploadException;
    }

    public static UploadException fromThrowable(Throwable throwable) {
        UploadException uploadException = new UploadException(throwable);
        // -1001 marks a local failure, such as opening or skipping the file, with no server
        // status.
        uploadException.errorCode = -1001;
        return uploadException;
    }

    /**
     * For UploadChunk's callers, code is the parsed status or -1, and subCode an HTTP status or 0.
     */
    public static UploadException fromResponse(int code, int subCode, Throwable throwable) {
        UploadException uploadException = new UploadException(throwable);
        uploadException.errorCode = code;
        uploadException.subCode = subCode;
        return uploadException;
    }
}
