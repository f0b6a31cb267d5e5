package com.uc.lux.logserver;

import com.uc.lux.api.LuxResponseListener;

/**
 * Posts one request body and reports the result with the given tag.
 */
public interface ILogUploader {
    void doUpload(String url, String body, LuxResponseListener listener, Object tag);
}
