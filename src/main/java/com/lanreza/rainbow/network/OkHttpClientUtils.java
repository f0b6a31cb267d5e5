/*
 * Wraps one shared OkHttpClient with long timeouts and sends blocking POST requests, either
 * URL-encoded form fields or multipart bodies with an optional file part and stream part that
 * report upload progress. Both request methods take their fields from RequestParams.buildParams.
 * Any non-2xx response or I/O failure comes out as a RainbowHttpException. postForm is static and
 * builds the client through getInstance, while uploadWithProgress needs an instance.
 */
package com.lanreza.rainbow.network;

import com.lanreza.rainbow.util.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 封装OKHttp
 */
public class OkHttpClientUtils {

    /**
     * Set only by the constructor. The static postForm calls getInstance() itself so it is set
     * before use.
     */
    private static OkHttpClient client = null;
    private static OkHttpClientUtils instance = null;

    private OkHttpClientUtils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect and read wait up to 200 s and write up to 300 s, which leaves room for large
        // chunk uploads on slow links.
        builder.connectTimeout(200, TimeUnit.SECONDS);
        builder.readTimeout(200, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);

        client = builder.build();
    }

    /**
     * 单例
     */
    public static OkHttpClientUtils getInstance() {
        if (null == instance) {
            synchronized (OkHttpClientUtils.class) {
                if (null == instance) {
                    instance = new OkHttpClientUtils();
                }
            }
        }

        return instance;
    }

    /**
     * 基于post表单提交
     */
    public static String postForm(String url, RequestParams params) throws RainbowHttpException {
        // Called only so that the constructor has set the static client before it is used.
        getInstance();
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.buildParams().entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            // A null name or value aborts with NullPointerException before any request is sent.
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            if (value == null) {
                throw new NullPointerException("value == null");
            }
            bodyBuilder.add(name, value);
        }

        LogUtils.info("OKHttp", "submitPostRequest url = " + url);
        Request req = new Request.Builder().url(url).method("POST", bodyBuilder.build()).build();
        try {
            // execute() blocks the calling thread until the response headers arrive.
            Response resp = client.newCall(req).execute();
            if (!resp.isSuccessful()) {
                throw new RainbowHttpException(resp.code(), resp.message());
            }
            return resp.body().string();
        } catch (final IOException e) {
            // RainbowHttpException is itself an IOException, so the one thrown for a bad status
            // lands in this catch and is rethrown as is instead of being wrapped.
            if (e instanceof RainbowHttpException) {
                throw (RainbowHttpException) e;
            } else {
                throw new RainbowHttpException(e);
            }
        }
    }

    /**
     * multipart方式提交，带进度监听，用来上传文件
     * 多个需要上传的部分，通过http body传递过去，一部分文件内容传递
     */
    @SneakyThrows
    public final String uploadWithProgress(String url, RequestParams params, final OnProgressHttpListener listener) throws RainbowHttpException {
        // Builds a multipart/form-data body from the merged fields plus the optional file and
        // stream parts, sends it synchronously, and passes the result or the failure to the
        // listener before it returns or throws.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.buildParams().entrySet()) {
            bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        final RequestParams.FileParam filePart = params.getFilePart();
        if (filePart != null) {
            RequestBody fileBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(filePart.mimeType);
                }

                @Override
                public long contentLength() {
                    // Read from the file each time it is called, so writeTo reports progress
                    // against the size at write time.
                    return filePart.file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long length = contentLength();
                    long fileWriteBytes = 0;
                    // Reads up to 8 KB at a time and reports the running total after each read; a
                    // 20,000-byte file might report 8192, 16384 and 20000.
                    long byteCount = 8 * 1024;
                    Source source = null;
                    try {
                        source = Okio.source(filePart.file);
                        while (true) {
                            long bytesRead = source.read(sink.buffer(), byteCount);
                            if (bytesRead == -1) {
                                break;
                            }
                            fileWriteBytes += bytesRead;
                            // Pushes the complete buffered segments on to the network sink, so the
                            // progress numbers follow bytes handed on rather than bytes merely
                            // buffered.
                            sink.emitCompleteSegments();
                            if (listener != null) {
                                listener.onProgress(length, fileWriteBytes);
                            }
                        }
                    } finally {
                        // The file source is closed even when a read or a listener callback
                        // throws.
                        Util.closeQuietly(source);
                    }
                }
            };
            // The file's path string goes out as the part's filename.
            bodyBuilder.addFormDataPart(filePart.fieldName, filePart.file.getPath(), fileBody);
        }
        final RequestParams.StreamParam streamPart = params.getStreamPart();
        if (streamPart != null) {
            RequestBody streamBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(streamPart.mediaType);
                }

                @Override
                public long contentLength() {
                    // A positive declared length wins. Otherwise available() is used, which for
                    // many streams is only an estimate; when it is 0 the length is unknown (-1).
                    // Any error yields 0.
                    try {
                        if (streamPart.length > 0) {
                            return streamPart.length;
                        }
                        int available = streamPart.stream.available();
                        return available > 0 ? available : -1;
                    } catch (Exception e) {
                        return 0;
                    }
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long length = contentLength();
                    long fileWriteBytes = 0;
                    long byteCount = 8 * 1024;
                    // Each read is capped at what remains of length, so no more than length bytes
                    // are taken. Example: length 20,000 gives reads of 8192, 8192 and 3616. With
                    // length 0 the loop stops on its first pass; an unknown length (-1) is read
                    // to the end of the stream.
                    if (length >= 0 && length < 8 * 1024) {
                        byteCount = length;
                    }
                    Source source = null;
                    try {
                        source = Okio.source(streamPart.stream);
                        while (true) {
                            long bytesRead = source.read(sink.buffer(), byteCount);
                            // When byteCount has dropped to 0, one zero-length read is made before
                            // this check ends the loop.
                            if (bytesRead == -1 || byteCount <= 0) {
                                break;
                            }
                            fileWriteBytes += bytesRead;
                            sink.emitCompleteSegments();
                            if (listener != null) {
                                listener.onProgress(length, fileWriteBytes);
                            }
                            // 已写满指定长度则停止
                            if (streamPart.length > 0 && fileWriteBytes >= streamPart.length) {
                                break;
                            } else {
                                // Only a known length (not -1) shrinks the next read to what
                                // remains.
                                if (length >= 0 && length - fileWriteBytes < 8 * 1024) {
                                    byteCount = length - fileWriteBytes;
                                } else {
                                    byteCount = 8 * 1024;
                                }
                            }
                        }
                    } finally {
                        // Closing the Okio source also closes the InputStream given to setStream,
                        // so that stream can't be sent a second time.
                        Util.closeQuietly(source);
                    }
                }
            };
            bodyBuilder.addFormDataPart(streamPart.fieldName, streamPart.fileName, streamBody);
        }

        MultipartBody reqBody = bodyBuilder.build();

        Request req = new Request.Builder().url(url).method("POST", reqBody).build();
        try {
            Response resp = client.newCall(req).execute();
            if (resp.isSuccessful()) {
                String result = resp.body().string();
                // The listener receives the body and the exception here, and the caller also gets
                // the return value or the throw.
                listener.onResponse(result);
                return result;
            } else {
                RainbowHttpException e = new RainbowHttpException(resp.code(), resp.message());
                listener.onFailure(e);
                throw e;
            }
        } catch (final IOException e) {
            if (e instanceof RainbowHttpException) {
                throw (RainbowHttpException) e;
            } else {
                throw new RainbowHttpException(e);
            }
        }
    }

    /**
     * Its boolean from onResponse is ignored by uploadWithProgress.
     */
    public interface OnHttpListener {
        void onFailure(RainbowHttpException e);

        public boolean onResponse(String response);
    }

    public interface OnProgressHttpListener extends OnHttpListener {
        /**
         * totalSize is the part's content length, which is -1 for a stream of unknown length;
         * uploadSize is the running byte count.
         */
        void onProgress(long totalSize, long uploadSize);
    }

}
