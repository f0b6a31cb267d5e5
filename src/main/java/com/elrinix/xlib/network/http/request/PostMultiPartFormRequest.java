/*
 * Builds a multipart/form-data POST from text params and file parts, with optional upload
 * progress. initFromBuilder copies the params map through ParamsRequest and stores the parts as an
 * immutable list. createRequestBody then adds one form field per param, followed by one file field
 * per Part. When a progress listener is set, each part is wrapped in ProgressRequestBody, which
 * streams its slice of the file in chunks and reports running totals across all parts. An
 * IInterruptProgressListener can stop the upload by making the write throw
 * UserInterruptedException.
 */
package com.elrinix.xlib.network.http.request;

import android.text.TextUtils;

import com.elrinix.xlib.network.http.HttpClient2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 使用 MultiPart Post的形式多文件上传，多参提交，可监听文件上传进度。
 */

public final class PostMultiPartFormRequest extends ParamsRequest {

    /**
     * Both are set only in initFromBuilder, which runs inside the BaseRequest constructor before
     * createRequestBody reads them.
     */
    List<Part> parts;
    IProgressListener progressListener;

    /**
     * Streams length bytes of file starting at offset and reports progress for the whole upload
     * rather than this part alone: bytesWritten starts at the total of all earlier parts, and
     * totalLength is the sum of all parts.
     */
    private static final class ProgressRequestBody extends RequestBody {

        // Smallest segment read at a time: 4K.
        private static final long MAX_SEGMENT_SIZE = 4 * 1024;
        // Largest segment read at a time: 10K; in between, 2% of the length is used.
        private static final long MAX_UPDATE_SEGMENT_SIZE = 10 * 1024;

        private File file;
        private long offset;
        private long length;

        private IProgressListener listener;
        private long totalLength;
        private long bytesWritten;

        public ProgressRequestBody(File file, long offset, long length,
                                   IProgressListener listener, long totalLength,
                                   long bytesWritten) {
            this.file = file;
            this.offset = offset;
            this.length = length;
            this.listener = listener;
            this.totalLength = totalLength;
            this.bytesWritten = bytesWritten;
        }

        /**
         * Reports the slice length, not the file size; the multipart body uses this value when
         * working out its own length.
         */
        @Override
        public long contentLength() {
            return length;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.skip(offset);
            Buffer buffer = new Buffer();
            Source source = Okio.source(inputStream);

            // Chunk size is 2% of the slice, clamped to 4,096 to 10,240 bytes: a 100,000-byte
            // slice gives 2,000, raised to 4,096; a 1,000,000-byte slice gives 20,000, lowered to
            // 10,240; a 300,000-byte slice keeps 6,000.
            long segmentSize = length / 50; // 2%
            if (segmentSize < MAX_SEGMENT_SIZE) {
                segmentSize = MAX_SEGMENT_SIZE;
            } else if (segmentSize > MAX_UPDATE_SEGMENT_SIZE) {
                segmentSize = MAX_UPDATE_SEGMENT_SIZE;
            }

            // For example, a 1,000-byte slice gets 4,096 from the clamp above and is cut back to
            // 1,000 here.
            if (segmentSize > length) {
                // Don't read across the boundary
                segmentSize = length;
            }

            try {
                long read;
                long remaining = length;
                // Each read pulls at most segmentSize bytes into buffer, and sink.write moves
                // exactly those bytes out, leaving buffer empty for the next pass; the flush
                // pushes each chunk on before progress is reported.
                while ((read = source.read(buffer, segmentSize)) != -1) {
                    sink.write(buffer, read);
                    sink.flush();

                    if (listener != null) {
                        // Progress is counted only when a listener exists. The listener is called
                        // before the interrupt check, so the last reported value includes the
                        // chunk after which the stop happened.
                        bytesWritten += read;
                        listener.onProgressChanged(totalLength, bytesWritten);

                        // Interruption is checked once per chunk, so at most one more chunk is
                        // sent after the listener starts returning true; the exception is an
                        // IOException and ends the write.
                        if (listener instanceof IInterruptProgressListener) {
                            if (((IInterruptProgressListener) listener).interrupt()) {
                                throw new UserInterruptedException();
                            }
                        }
                    }

                    // remaining stops the loop at the slice end even when the file goes on past
                    // it, and the last chunk is shrunk to what is left; a 10,000-byte slice reads
                    // 4,096, 4,096 and then 1,808.
                    remaining -= read;
                    if (remaining <= 0) {
                        break;
                    }

                    if (segmentSize > remaining) {
                        segmentSize = remaining;
                    }
                }
            } catch (IOException ioe) {
                throw ioe;
            } finally {
                // Closing the Okio source also closes the FileInputStream under it, after success,
                // an interrupt or an IO failure alike.
                buffer.close();
                source.close();
            }
        }
    }

    /**
     * Describes one file field: the form field name, the file name sent in its
     * Content-Disposition, and a slice of file given by offset and length. contentType is used
     * only when no progress listener is set; with a listener, ProgressRequestBody always sends
     * application/octet-stream.
     */
    public static final class Part {

        String fieldName;

        String fileName;

        File file;

        String contentType;

        long offset;

        long length;

        public Part(String name, String fileName, File file, long offset,
                    long length) {
            this.fieldName = name;
            this.fileName = fileName;
            this.file = file;
            // No content type is passed in, so it is always guessed from the file name.
            if (TextUtils.isEmpty(null)) {
                this.contentType = guessContentType(fileName);
            } else {
                this.contentType = null;
            }

            this.offset = offset;
            this.length = length;
        }

        /**
         * Looks the type up from the file name through the JDK's file name map; a null result, an
         * empty result or any exception falls back to application/octet-stream.
         */
        private static String guessContentType(String fileName) {
            String contentType = null;
            try {
                contentType = URLConnection.getFileNameMap()
                        .getContentTypeFor(fileName);
            } catch (Exception e) {
            }

            return TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
        }
    }

    /**
     * An IOException subclass, so it goes up through OkHttp's write path like any IO failure, and
     * callers can tell a user stop from a network error by its type.
     */
    public static class UserInterruptedException extends IOException {

        public UserInterruptedException() {
            super("user interrupted");
        }
    }

    /**
     * Adds parts and a progress listener, both public fields set directly, to the params builder.
     * When made from a request, the parts list is copied into a new ArrayList so it can be edited
     * again.
     */
    public static final class Builder extends ParamsRequestBuilder<Builder> {
        public IProgressListener progressListener;
        public List<Part> parts;

        public Builder(HttpClient2 client) {
            super(client);
        }

        public Builder(PostMultiPartFormRequest request) {
            super(request);

            if (request.parts != null) {
                parts = new ArrayList<>(request.parts);
            }

            if (request.progressListener != null) {
                progressListener = request.progressListener;
            }
        }

        @Override
        public PostMultiPartFormRequest build() {
            return new PostMultiPartFormRequest(this);
        }

    }

    /**
     * Called on the thread writing the body after each chunk, with the sum of all parts' lengths
     * and the bytes sent so far across parts.
     */
    public interface IProgressListener {
        void onProgressChanged(long totalLength, long bytesWritten);
    }

    /**
     * interrupt is polled after every progress call; returning true aborts the upload.
     */
    public interface IInterruptProgressListener extends IProgressListener {
        boolean interrupt();
    }

    public PostMultiPartFormRequest(Builder builder) {
        super(builder);
    }

    /**
     * Both hook signatures are overridden: this one taking RequestBuilder, which the BaseRequest
     * constructor calls, and the ParamsRequestBuilder one declared by ParamsRequest. Each casts to
     * this class's Builder, so any other builder type throws ClassCastException.
     */
    @Override
    protected final void initFromBuilder(RequestBuilder builder) {
        copyBuilderFields((Builder) builder);
    }

    @Override
    protected final void initFromBuilder(ParamsRequestBuilder builder) {
        copyBuilderFields((Builder) builder);
    }

    @Override
    public final RequestBuilder newBuilder() {
        return new Builder(this);
    }

    private void copyBuilderFields(Builder me) {
        // call ParamsRequest initFromBuilder
        super.initFromBuilder(me);

        // The parts are stored through OkHttp's immutableList, so they cannot be changed through
        // this request. A null list leaves parts null, which createRequestBody treats as no files.
        if (me.parts != null) {
            this.parts = okhttp3.internal.Util.immutableList(me.parts);
        }

        this.progressListener = me.progressListener;
    }

    @Override
    protected final RequestBody createRequestBody() {
        RequestBody body;
        // With neither params nor parts, an empty body with no media type is sent instead, because
        // MultipartBody.Builder.build throws when no part was added.
        if ((params != null && !params.isEmpty()) || (parts != null && parts.size() > 0)) {
            MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder();
            multiPartBuilder.setType(MultipartBody.FORM);

            // Text fields come first, in the params map's insertion order, then the file fields in
            // list order.
            if (params != null && !params.isEmpty()) {
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    multiPartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            if (parts != null && parts.size() > 0) {
                if (progressListener != null) {
                    // totalLength sums every part up front so each ProgressRequestBody reports
                    // against the whole upload; with parts of 3,000 and 5,000 bytes, totalLength
                    // is 8,000 and the second body starts counting at 3,000.
                    long totalLength = 0;
                    for (Part part : parts) {
                        totalLength += part.length;
                    }

                    long currentTotalWritten = 0;
                    for (Part part : parts) {
                        RequestBody fileBody = new ProgressRequestBody(part.file, part.offset,
                                part.length,
                                progressListener, totalLength, currentTotalWritten);
                        multiPartBuilder.addFormDataPart(part.fieldName, part.fileName, fileBody);

                        currentTotalWritten += part.length;
                    }
                } else {
                    for (Part part : parts) {
                        // Without a listener, offset and length are not used: the whole file is
                        // sent with the content type guessed from the file name.
                        RequestBody fileBody = RequestBody.create(MediaType.parse(part.contentType), part.file);
                        multiPartBuilder.addFormDataPart(part.fieldName, part.fileName, fileBody);
                    }
                }
            }

            body = multiPartBuilder.build();
        } else {
            body = RequestBody.create(null, new byte[0]);
        }

        return body;
    }

    @Override
    protected final Request buildRequest(RequestBody body) {
        Request request = requestBuilder
                .method("POST", body)
                .build();
        return request;
    }
}
