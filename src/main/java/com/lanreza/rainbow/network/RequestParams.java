/*
 * Holds the string fields and an optional stream part for a single request. buildParams merges
 * RainbowManager's global extra fields, this object's own fields and any signature fields into a
 * fresh map on each call, and later sources overwrite earlier ones that share a key.
 */
package com.lanreza.rainbow.network;

import android.text.TextUtils;

import com.lanreza.rainbow.RainbowManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求的参数，包括：具体的参数content，以及文件
 */
public final class RequestParams {
    protected Map<String, String> params;
    protected FileParam filePart;
    protected StreamParam streamPart;

    public RequestParams() {
        params = new HashMap<>();
    }


    public final Map<String, String> buildParams() {
        // Merge order sets precedence: when "a" is in both the extra map and params, the params
        // value wins, and a signature field with the same key beats both.
        Map<String, String> urlParams = new HashMap<>(params.size());
        Map<String, String> extraParams = RainbowManager.getInstance().extraParams;
        urlParams.putAll(extraParams);
        urlParams.putAll(params);
        RainbowManager manager = RainbowManager.getInstance();
        // The sign listener gets the extra and own maps separately, not the merged map; with no
        // listener no signature fields are added.
        Map<String, String> signParams = manager.signListener != null
                ? manager.signListener.onGenerate(extraParams, params)
                : new HashMap<String, String>(0);
        urlParams.putAll(signParams);
        return urlParams;
    }

    public final void addParam(final String name, final String value) {
        // Null or empty names are skipped, but null values are stored, and postForm later rejects
        // them.
        if (!TextUtils.isEmpty(name)) {
            params.put(name, value);
        }
    }

    public final void addParam(final String name, final long value) {
        addParam(name, String.valueOf(value));
    }

    public final FileParam getFilePart() {
        return filePart;
    }

    public final void setStream(final String fieldName, final String fileName, final InputStream inputStream,
                                final long length, final String mediaType) {
        // An empty field name returns without touching any earlier stream part.
        if (TextUtils.isEmpty(fieldName)) {
            return;
        }
        streamPart = new StreamParam();
        streamPart.fieldName = fieldName;
        streamPart.fileName = fileName;
        streamPart.stream = inputStream;
        // A length of 0 or less means unknown; the upload then falls back to the stream's
        // available() count.
        streamPart.length = length;
        if (!TextUtils.isEmpty(mediaType)) {
            streamPart.mediaType = mediaType;
        } else {
            streamPart.mediaType = "application/octet-stream";
        }
    }

    public final StreamParam getStreamPart() {
        return streamPart;
    }

    public final class FileParam {
        public String fieldName, mimeType;
        public File file;
    }

    public final class StreamParam {
        public String fieldName, mediaType, fileName;
        public InputStream stream;
        public long length;
    }
}
